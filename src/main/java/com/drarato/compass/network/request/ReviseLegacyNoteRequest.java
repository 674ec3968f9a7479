/*
 * Holds a document id, a document name and a reason for revising a note. The values start in the
 * Builder and can be read or replaced afterwards through the getters and setters.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

public class ReviseLegacyNoteRequest {

    private long documentId;

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    private String documentName;

    public static final class Builder {
        private String reason;
        /**
         * This is a primitive long, so a builder that never calls documentId yields a request
         * whose documentId is 0.
         */
        private long documentId;
        private String documentName;

        public Builder() {
        }

        /**
         * Only the builder's current values are used, so build can be called again after further
         * changes to produce a different request.
         */
        public ReviseLegacyNoteRequest build() {
            return new ReviseLegacyNoteRequest(this);
        }

        @NonNull
        public Builder documentId(long val) {
            documentId = val;
            return this;
        }

        @NonNull
        public Builder documentName(String val) {
            documentName = val;
            return this;
        }

        @NonNull
        public Builder reason(String val) {
            reason = val;
            return this;
        }
    }

    /**
     * Later setter calls change only this object, never the builder it came from.
     */
    private ReviseLegacyNoteRequest(Builder builder) {
        reason = builder.reason;
        documentId = builder.documentId;
        documentName = builder.documentName;
    }
}
