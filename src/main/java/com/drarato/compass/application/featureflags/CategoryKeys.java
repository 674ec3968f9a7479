/*
 * Maps numeric category codes to lower-case feature-flag key strings through a fixed switch; each
 * code is looked up on its own and no state is kept.
 */
package com.drarato.compass.application.featureflags;

import androidx.annotation.NonNull;

public final class CategoryKeys {
    /**
     * Several codes share a key: 13 and 148 both give "adequacy", and 82 and 149 both give
     * "overview", so a key cannot be traced back to a single code.
     */
    @NonNull
    public static String keyForCode(int code) {
        switch (code) {
            case 13:
                return "adequacy";
            case 15:
                return "access";
            case 16:
                return "anemia";
            case 17:
                return "nutrition";
            case 19:
                return "bone";
            case 44:
                return "treatment";
            case 47:
                return "fluid";
            case 60:
                return "dialysis_prescription";
            case 81:
                return "prior_treatment";
            case 82:
                return "overview";
            case 83:
                return "last_hospitalization";
            case 84:
                return "medreview_erx";
            case 85:
                return "diagnosis";
            case 134:
                return "diagnoses";
            case 146:
                return "additional_diagnoses";
            case 148:
                return "adequacy";
            case 149:
                return "overview";
            // Unlisted codes return an empty string, not null.
            default:
                return "";
        }
    }
}
