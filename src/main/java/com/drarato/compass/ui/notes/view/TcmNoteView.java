/*
 * Request view for a note screen that deals in diagnoses and child entries. Its methods show added
 * diagnoses and the patient note, list or detail Child items, update one child by position, show
 * validation errors, status and save messages, toggle loading and submit, select tabs and show an
 * empty state or a note range.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.RequestView;
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore;
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosisItem;
import com.drarato.compass.ui.patientdetails.model.TcmNoteValidationModel;

import java.util.List;

public interface TcmNoteView extends RequestView {
    void showAddedDiagnosis(AddedDiagnosisItem patientDiagnosisList);
    void showNoteError(String message);
    void hideDiagnosisList();
    void showValidationErrors(List<TcmNoteValidationModel> tcmNoteValidationModels);
    void showNoteSaved();
    void showChildNotes(List<Child> data, boolean autoSelect);
    void showStatusMessage(String status);

    void showChildDetail(Child model);
    void hideLoading();
    void showEmptyState();
    void setLoadingVisible(boolean b);
    void showChildList(int postCount, long patientCount, List<Child> data);
    void setSubmitEnabled(boolean b);
    void showPatientNote(AddedDiagnosesStore patientNote);
    void selectTab(int position);
    void showNoteRange(long indexFrom, int totalPrevious, int totalNew);
    void updateChild(int position, Child model);
}
