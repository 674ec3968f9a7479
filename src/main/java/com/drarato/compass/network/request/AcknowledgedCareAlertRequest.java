/*
 * Holds an acknowledged care alert's text, type and patient master id. The values are set through
 * the Builder and can then only be read, because the class has getters and no setters.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

public class AcknowledgedCareAlertRequest {

    public String getAlertText() {
        return alertText;
    }

    public int getAlertType() {
        return alertType;
    }

    public int getPatientMasterId() {
        return patientMasterId;
    }

    private String alertText;
    private int alertType;
    private int patientMasterId;

    /**
     * Any field that is not set keeps its Java default: alertText stays null, and alertType and
     * patientMasterId stay 0.
     */
    public static final class Builder {
        private String alertText;
        private int alertType;
        private int patientMasterId;

        public Builder() {
        }

        @NonNull
        public Builder alertText(String val) {
            alertText = val;
            return this;
        }

        @NonNull
        public Builder alertType(int val) {
            alertType = val;
            return this;
        }

        public AcknowledgedCareAlertRequest build() {
            return new AcknowledgedCareAlertRequest(this);
        }

        @NonNull
        public Builder patientMasterId(int val) {
            patientMasterId = val;
            return this;
        }
    }

    /**
     * The values are copied when build runs, so later changes to the same builder do not affect a
     * request that was already built.
     */
    private AcknowledgedCareAlertRequest(Builder builder) {
        alertText = builder.alertText;
        alertType = builder.alertType;
        patientMasterId = builder.patientMasterId;
    }
}
