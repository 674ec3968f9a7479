/*
 * Loads a document structure for resuming a note as an Observable: buildRequest reads
 * ResumeNoteParams, renames the performance trace after the document type id, then calls
 * getResumeNoteDocumentStructure with the document type, patient and modality type ids and wraps
 * it via handleObservable with an error mapper typed to PrescriptionResponse.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;

public class ResumeNoteStructureTask extends BaseUseCase<ResumeNoteStructureTask.ResumeNoteParams, PrescriptionResponse> {
    /**
     * Reassigned on each buildRequest; holds the last params used.
     */
    private ResumeNoteParams params;

    public ResumeNoteStructureTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }


    public @NonNull Observable<PrescriptionResponse> buildRequest() {
        params = getRequestValues();
        // With documentTypeId "3" the trace becomes
        // /document/documentstructure/3/<modality-type-id>; the modality segment stays a literal
        // placeholder.
        String format = "/document/documentstructure/%s/<modality-type-id>";
        getPerformanceTracker().renameTrace(String.format(format, params.getDocumentTypeId()));
        return handleObservable(getApi().getResumeNoteDocumentStructure(
                params.getDocumentTypeId(),
                params.getPatientId(),
                params.getModalityTypeId()),
                new ErrorResponseMapper<>(PrescriptionResponse.class));
    }

    public static final class ResumeNoteParams implements RequestValues {
        /**
         * Package-private fields, so other classes in this package can read or change them after
         * construction.
         */
        String documentTypeId;
        String patientId;
        String modalityTypeId;

        public ResumeNoteParams(String documentTypeId,
                                String patientId,
                                String modalityTypeId) {
            this.documentTypeId = documentTypeId;
            this.patientId = patientId;
            this.modalityTypeId = modalityTypeId;
        }


        private String getPatientId() {
            return patientId;
        }

        private String getDocumentTypeId() {
            return documentTypeId;
        }

        private String getModalityTypeId() { return modalityTypeId; }
    }

}
