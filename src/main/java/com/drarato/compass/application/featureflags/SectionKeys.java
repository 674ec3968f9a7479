/*
 * Turns a section's display name into its lower-case feature-flag key, using exact, case-sensitive
 * matching against a fixed list of ten names.
 */
package com.drarato.compass.application.featureflags;

import androidx.annotation.NonNull;

public final class SectionKeys {
    /**
     * A null name throws NullPointerException from the string switch, and any unlisted name, such
     * as "summary" in lower case, returns an empty string.
     */
    @NonNull
    public static String toSectionKey(String uiName) {
        switch (uiName) {
            case "Summary":
                return "summary";
            case "Labs":
                return "labs";
            case "Allergies":
                return "allergies";
            case "Problems":
                return "problems";
            case "Medications":
                return "medications";
            case "Treatments":
                return "treatments";
            case "Hospitalizations":
                return "hospitalizations";
            case "Notes":
                return "notes";
            case "Histories":
                return "histories";
            case "Orders":
                return "orders";
            default:
                return "";
        }
    }
}
