/*
 * Holds a document id and a reason for voiding a note. The Builder sets both, and setters can
 * replace them afterwards.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

public class VoidNoteRequest {

    private long documentId;

    public long getDocumentId() {
        return documentId;
    }

    /**
     * The Long argument is unboxed into a primitive long, so passing null throws a
     * NullPointerException.
     */
    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public static final class Builder {
        private String reason;
        private long documentId;

        public Builder() {
        }

        @NonNull
        public Builder reason(String val) {
            reason = val;
            return this;
        }

        /**
         * The same unboxing happens here, so a null value fails right away. If this method is
         * never called, the id stays 0.
         */
        @NonNull
        public Builder documentId(Long val) {
            documentId = val;
            return this;
        }

        public VoidNoteRequest build() {
            return new VoidNoteRequest(this);
        }


    }

    private VoidNoteRequest(Builder builder) {
        reason = builder.reason;
        documentId = builder.documentId;
    }
}
