package com.drarato.compass.ui.patientdetails.fragments;

import androidx.annotation.ArrayRes;

import com.drarato.compass.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains generic methods to handle the UI.
 */
public class PatientDetailBaseFragment extends BaseFragment {

    /**
     * Set to true whenever an error is shown, so an error counts as a finished load.
     */
    boolean patientLoaded;

    /**
     * Marks the patient as loaded before showing the error.
     *
     * @param errorMessage Received error message.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        patientLoaded = true;
        super.showErrorMessage(errorMessage);
    }

    /**
     * Default method to be implemented in detailed fragments
     */
    public void scheduleRefresh() {
    }

    /**
     * Builds the spinner options, repeating the first title as the header entry.
     *
     * @param options Will provide with spinner options.
     */
    protected List<String> loadOptionTitles(@ArrayRes int options) {
        // Example: titles ["A", "B"] give ["A", "A", "B"]. Index 0 is the spinner header, so real
        // options start at position 1. An empty array throws here.
        List<String> optionItemTitle = new ArrayList<>();
        String[] notesOptionsArray = getResources().getStringArray(options);
        optionItemTitle.add(notesOptionsArray[0]);
        Collections.addAll(optionItemTitle, notesOptionsArray);
        return optionItemTitle;
    }

    public boolean isPatientLoaded() {
        return patientLoaded;
    }

    public void setPatientLoaded(boolean patientLoaded) {
        this.patientLoaded = patientLoaded;
    }
}
