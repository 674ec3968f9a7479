/*
 * Loads a saved note section of a section group as a Single. buildRequest reads SavedNoteParams,
 * renames the performance trace after the section group id, then calls getSavedNoteSection with
 * the section group, patient, document, saved note and modality type ids and wraps it via
 * handleSingle with an error mapper typed to CompNotesSectionGroupResponse.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.notes.CompNotesSectionGroupResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class SavedNoteSectionTask extends BaseUseCase<SavedNoteSectionTask.SavedNoteParams, CompNotesSectionGroupResponse> {

    /**
     * Overwritten by each buildRequest call with the latest params.
     */
    private SavedNoteParams params;

    public SavedNoteSectionTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull Single<CompNotesSectionGroupResponse> buildRequest() {
        params = getRequestValues();
        String format = "/document/savednotesection/%s/<section-group-id>/<patient-id>/<document-id>/<modality-type-id>";
        getPerformanceTracker().renameTrace(String.format(format, params.getSectionGroupId()));
        return handleSingle(getApi().getSavedNoteSection(
                params.getSectionGroupId(),
                params.getPatientId(),
                params.getDocumentId(),
                params.getSavedNoteId(),
                params.getModalityTypeId()),
                new ErrorResponseMapper<>(CompNotesSectionGroupResponse.class));
    }

    /**
     * All five ids are final strings set once in the constructor; the private getters are
     * reachable only from the enclosing task.
     */
    public static final class SavedNoteParams implements RequestValues {
        private final String sectionGroupId;
        private final String patientId;
        private final String documentId;
        private final String savedNoteId;
        private final String modalityTypeId;

        public SavedNoteParams(String sectionGroupId,
                               String patientId,
                               String documentId,
                               String savedNoteId,
                               String modalityTypeId) {
            this.sectionGroupId = sectionGroupId;
            this.patientId = patientId;
            this.documentId = documentId;
            this.savedNoteId = savedNoteId;
            this.modalityTypeId = modalityTypeId;
        }

        private String getSavedNoteId() {
            return savedNoteId;
        }

        private String getSectionGroupId() {
            return sectionGroupId;
        }

        private String getModalityTypeId() {
            return modalityTypeId;
        }

        private String getDocumentId() {
            return documentId;
        }

        private String getPatientId() {
            return patientId;
        }
    }
}
