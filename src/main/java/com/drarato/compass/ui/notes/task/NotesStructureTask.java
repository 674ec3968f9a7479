/*
 * Loads the structure of a note document as an Observable. buildRequest reads
 * NotesStructureParams, converts the integer document type id to the string form the API takes,
 * renames the performance trace after the document type, and then passes the call to
 * handleObservable with an error mapper typed to PrescriptionResponse. The renaming happens before
 * the request is built, so the trace carries the new name for this call.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;

public class NotesStructureTask extends BaseUseCase<NotesStructureTask.NotesStructureParams, PrescriptionResponse> {

    /**
     * Overwritten on every buildRequest call, so it holds only the most recent values.
     */
    private NotesStructureParams params;

    public NotesStructureTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull Observable<PrescriptionResponse> buildRequest() {
        params = getRequestValues();

        // For example, a documentTypeId of 7 becomes the string "7".
        String documentId = Integer.toString(params.getDocumentTypeId());

        // Only the %s slot is filled; the angle-bracket segments stay literal, so with
        // documentTypeId 7 the trace is named
        // /document/notestructure/7/<patient-id>/<episode-of-care-id>/<modality-type-id> and
        // patient-specific ids never appear in it.
        String format = "/document/notestructure/%s/<patient-id>/<episode-of-care-id>/<modality-type-id>";
        getPerformanceTracker().renameTrace(String.format(format, params.getDocumentTypeId()));
        return handleObservable(getApi().getCompNotesDocumentStructure(
                                                                        documentId,
                                                                        params.getPatientId(),
                                                                        params.getEpisodeOfCareId(),
                                                                        params.getModalityTypeId()),
                                                                    new ErrorResponseMapper<>(PrescriptionResponse.class));
    }

    public static final class NotesStructureParams implements RequestValues {
        private int documentTypeId;
        private String patientId;
        private int modalityTypeId;
        private String episodeOfCareId;

        public NotesStructureParams(int documentTypeId,
                                    String patientId,
                                    String episodeOfCareId,
                                    int modalityTypeId) {
            this.documentTypeId = documentTypeId;
            this.patientId = patientId;
            this.episodeOfCareId = episodeOfCareId;
            this.modalityTypeId = modalityTypeId;
        }

        private String getEpisodeOfCareId() {
            return episodeOfCareId;
        }

        private int getDocumentTypeId() {
            return documentTypeId;
        }

        private int getModalityTypeId() {
            return modalityTypeId;
        }

        private String getPatientId() {
            return patientId;
        }
    }

}
