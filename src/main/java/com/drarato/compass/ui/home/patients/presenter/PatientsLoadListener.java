package com.drarato.compass.ui.home.patients.presenter;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Callback that receives the loaded patients as a non-null map of strings.
 */
public interface PatientsLoadListener {
    void onPatientsLoaded(@NonNull final Map<String, String> patients);
}
