package com.drarato.compass.ui.home.patients.presenter;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Callback that receives the selected refine filters as a non-null map of strings.
 */
public interface PatientsLoadListener {
    void onRefineFiltersChanged(@NonNull final Map<String, String> selectedFilterMap);
}
