/*
 * Holds one submitted note value: its document, section, model row, detail group, detail id, value
 * text and value date. The Builder fills all seven fields, and setters can change most of them
 * later. Equality and hashing both cover all seven fields, so two requests built from the same
 * values compare equal.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class SubmitNoteRequest {

    /**
     * This field has no getter or setter, so only the Builder sets it, but it still counts in
     * equals and hashCode.
     */
    private Integer detailGroup;

    private Integer documentID;

    private String modelRowID;

    private Integer sectionID;

    private String value;

    private Integer documentDetailID;

    private String valueDate;

    public Integer getDocumentID() {
        return documentDetailID;
    }

    public void setDocumentDetailID(Integer documentDetailID) {
        this.documentDetailID = documentDetailID;
    }

    public void setDocumentID(Integer min) {
        this.documentID = min;
    }

    public String getModelRowID() {
        return modelRowID;
    }

    public void setModelRowID(String min) {
        this.modelRowID = min;
    }

    public Integer getSectionID() {
        return sectionID;
    }

    public void setSectionID(Integer min) {
        this.sectionID = min;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String min) {
        this.value = min;
    }

    public String getValueDate() {
        return valueDate;
    }

    public void setValueDate(String valueDate) {
        this.valueDate = valueDate;
    }

    /**
     * For example, two requests built with the same seven values are equal and hash alike. If
     * setValue is then called on one of them with a different string, they stop being equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        // Because the check uses getClass and not instanceof, an instance of a subclass is never
        // equal to a plain SubmitNoteRequest.
        if (obj == null || getClass() != obj.getClass())
            return false;
        SubmitNoteRequest that = (SubmitNoteRequest) obj;
        return Objects.equals(detailGroup, that.detailGroup) &&
                Objects.equals(documentID, that.documentID) &&
                Objects.equals(modelRowID, that.modelRowID) &&
                Objects.equals(sectionID, that.sectionID) &&
                Objects.equals(value, that.value) &&
                Objects.equals(documentDetailID, that.documentDetailID) &&
                Objects.equals(valueDate, that.valueDate);
    }

    /**
     * The hash is built from the current field values, so a setter call on a request held in a
     * HashSet or HashMap key changes its hash, and the collection may no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(detailGroup, documentID, modelRowID, sectionID, value, documentDetailID, valueDate);
    }

    public static final class Builder {
        private Integer detailGroup;
        private Integer documentID;
        private String modelRowID;
        private Integer sectionID;
        private String value;
        private Integer documentDetailID;
        private String valueDate;

        public Builder() {
        }


        @NonNull
        public Builder detailGroup(Integer val) {
            detailGroup = val;
            return this;
        }

        @NonNull
        public Builder documentID(Integer val) {
            documentID = val;
            return this;
        }

        @NonNull
        public Builder modelRowID(String val) {
            modelRowID = val;
            return this;
        }

        @NonNull
        public Builder sectionID(Integer val) {
            sectionID = val;
            return this;
        }

        @NonNull
        public Builder value(String val) {
            value = val;
            return this;
        }

        @NonNull
        public Builder documentDetailID(Integer val) {
            documentDetailID = val;
            return this;
        }


        @NonNull
        public Builder valueDate(String val) {
            valueDate = val;
            return this;
        }

        public SubmitNoteRequest build() {
            return new SubmitNoteRequest(this);
        }


    }

    /**
     * This constructor is public, unlike the other request classes, so it can be called directly
     * with a builder as well as through build.
     */
    public SubmitNoteRequest(Builder builder) {
        detailGroup = builder.detailGroup;
        documentID = builder.documentID;
        modelRowID = builder.modelRowID;
        sectionID = builder.sectionID;
        value = builder.value;
        documentDetailID = builder.documentDetailID;
        valueDate = builder.valueDate;

    }
}
