/*
 * Re-fetches one note section of a section group as an Observable. buildRequest reads
 * RefreshNoteParams, renames the performance trace using the section group and note section ids,
 * then calls refreshNoteSection with six string values and wraps it via handleObservable with an
 * error mapper typed to CompNotesSectionGroupResponse.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.notes.CompNotesSectionGroupResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;

public class RefreshNoteSectionTask extends BaseUseCase<RefreshNoteSectionTask.RefreshNoteParams, CompNotesSectionGroupResponse> {

    /**
     * Replaced on each buildRequest call; it keeps only the latest params.
     */
    private RefreshNoteParams params;

    public RefreshNoteSectionTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull Observable<CompNotesSectionGroupResponse> buildRequest() {
        params = getRequestValues();

        // The two %s slots take the section group id and then the note section id; with "4" and
        // "9" the trace becomes /document/refreshednotesection/4/9/<patient-id>/... with the other
        // segments left as literal placeholders, so patient ids stay out of the trace name.
        String format = "/document/refreshednotesection/%s/%s/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>";
        getPerformanceTracker().renameTrace(String.format(format, params.getSectionGroupId(), params.getNoteSectionId()));
        return handleObservable(getApi().refreshNoteSection(
                params.getSectionGroupId(),
                params.getNoteSectionId(),
                params.getPatientId(),
                params.getDocumentId(),
                params.getEpisodeOfCareId(),
                params.getModalityTypeId()),
                new ErrorResponseMapper<>(CompNotesSectionGroupResponse.class));
    }

    /**
     * Immutable holder: all six ids are final strings fixed at construction and read only by the
     * enclosing task through private getters.
     */
    public static final class RefreshNoteParams implements RequestValues {
        private final String sectionGroupId;
        private final String noteSectionId;
        private final String patientId;
        private final String episodeOfCareId;
        private final String documentId;
        private final String modalityTypeId;

        public RefreshNoteParams(String sectionGroupId,
                                 String noteSectionId,
                                 String patientId,
                                 String episodeOfCareId,
                                 String documentId,
                                 String modalityTypeId) {
            this.sectionGroupId = sectionGroupId;
            this.noteSectionId = noteSectionId;
            this.patientId = patientId;
            this.episodeOfCareId = episodeOfCareId;
            this.documentId = documentId;
            this.modalityTypeId = modalityTypeId;
        }

        private String getEpisodeOfCareId() {
            return documentId;
        }

        private String getSectionGroupId() {
            return sectionGroupId;
        }

        private String getDocumentId() {
            return episodeOfCareId;
        }

        private String getModalityTypeId() {
            return modalityTypeId;
        }

        private String getPatientId() {
            return patientId;
        }

        private String getNoteSectionId() {
            return noteSectionId;
        }
    }

}
