/*
 * Carries the filter lists, the schedule filter type and the search text for a patients list call.
 * All seven values come from the Builder and are fixed once build runs, because the class has no
 * setters or getters.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Builds the patients list request for the network call.
 */

public class PatientsListRequest {

    private List<String> locationIDs;
    private List<String> providerIDs;
    private List<String> modalityTypeIDs;
    private List<String> shiftIDs;
    private List<String> refineOptions;
    private String scheduleFilterType;
    /**
     * Unlike the other fields this one is package-private, so classes in the same package can read
     * or change it after build.
     */
    String searchQuery;

    /**
     * The lists are stored by reference and not copied. A caller that changes a list after build
     * also changes the request.
     */
    private PatientsListRequest(@NonNull Builder builder) {
        this.locationIDs = builder.locationIDs;
        this.providerIDs = builder.providerIDs;
        this.modalityTypeIDs = builder.modalityTypeIDs;
        this.shiftIDs = builder.shiftIDs;
        this.refineOptions = builder.refineOptions;
        this.scheduleFilterType = builder.scheduleFilterType;
        this.searchQuery = builder.searchQuery;
    }

    public static final class Builder {

        private List<String> locationIDs;
        private List<String> providerIDs;
        private List<String> modalityTypeIDs;
        private List<String> shiftIDs;
        private List<String> refineOptions;
        private String scheduleFilterType;
        private String searchQuery;

        public Builder() {
        }

        @NonNull
        public Builder locationIDs(List<String> val) {
            locationIDs = val;
            return this;
        }

        /**
         * This setter's name differs from its field, and the value is stored in providerIDs.
         */
        @NonNull
        public Builder providersIDs(List<String> val) {
            providerIDs = val;
            return this;
        }


        @NonNull
        public Builder shiftIDs(List<String> val) {
            shiftIDs = val;
            return this;
        }


        /**
         * This stores the value in scheduleFilterType, the only field in this request that is a
         * single String and not a list.
         */
        @NonNull
        public Builder scheduleID(String val) {
            this.scheduleFilterType = val;
            return this;
        }

        @NonNull
        public Builder searchQuery(String val) {
            this.searchQuery = val;
            return this;
        }


        @NonNull
        public Builder refineOptions(List<String> val) {
            this.refineOptions = val;
            return this;
        }


        @NonNull
        public Builder modalityTypeIDs(List<String> val) {
            this.modalityTypeIDs = val;
            return this;
        }


        /**
         * Any value that is never set stays null. For example, a builder that only calls
         * searchQuery produces a request with all five lists null.
         */
        public PatientsListRequest build() {
            return new PatientsListRequest(this);
        }


    }
}
