/*
 * Helpers that treat null, empty text, the word "null" in any letter case, and a single dash
 * (U+2013) as no value.
 */
package com.drarato.compass.ui.patientdetails.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class DisplayValues {

    /**
     * Returns true for any of those inputs; for example, "NULL" gives true.
     */
    public static boolean isEmptyValue (String str){
        return (TextUtils.isEmpty(str) || (!TextUtils.isEmpty(str) && (str.equalsIgnoreCase("null") || str.equals("\u2013")))) || str.equals("\u2013");
    }

    /**
     * Returns the dash for any input isEmptyValue flags and returns the value unchanged otherwise;
     * "5" stays "5".
     */
    @NonNull
    public static String displayOrDash(String value) {

        return (TextUtils.isEmpty(value) || (!TextUtils.isEmpty(value) && (value.equalsIgnoreCase("null") || value.equals("\u2013")))) ? "\u2013" : value;
    }
}
