package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

/**
 * Fields stay mutable through the public setters, even on an instance made by the builder.
 */
public class ReviseNoteRequest {

    private String reason;
    private long documentId;
    private String documentName;

    public long getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getReason() {
        return reason;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Copies the builder's values at build time, so later changes to the builder do not reach
     * requests already built.
     */
    private ReviseNoteRequest(Builder builder) {
        this.reason = builder.reason;
        this.documentId = builder.documentId;
        this.documentName = builder.documentName;
    }

    public static final class Builder {
        private String reason;
        private long documentId;
        private String documentName;

        public Builder() {
        }

        @NonNull
        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        @NonNull
        public Builder documentId(long documentId) {
            this.documentId = documentId;
            return this;
        }

        @NonNull
        public Builder documentName(String documentName) {
            this.documentName = documentName;
            return this;
        }

        /**
         * Performs no checks: an unset documentId stays 0, and an unset reason or documentName
         * stays null.
         */
        public ReviseNoteRequest build() {
            return new ReviseNoteRequest(this);
        }
    }
}
