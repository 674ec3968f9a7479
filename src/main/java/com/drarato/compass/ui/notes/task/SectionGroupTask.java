/*
 * Loads one section group of a note as a Single. buildRequest reads SectionGroupParams, renames
 * the performance trace after the section group id, then calls getCompNotesSectionGroup with the
 * section group, patient, episode of care, document, modality type and sub-section ids, in that
 * order, and wraps the call via handleSingle with an error mapper typed to
 * CompNotesSectionGroupResponse. The trace is renamed before the request is built, so the new name
 * applies to this call.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.notes.CompNotesSectionGroupResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class SectionGroupTask extends BaseUseCase<SectionGroupTask.SectionGroupParams, CompNotesSectionGroupResponse> {

    /**
     * Reassigned on each buildRequest call, so it holds only the most recent params.
     */
    private SectionGroupParams params;

    public SectionGroupTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull Single<CompNotesSectionGroupResponse> buildRequest() {
        params = getRequestValues();
        String format = "/document/notesection/%s/<section-group-id>/<patient-id>/<episode-of-care-id>/<document-id>/<modality-type-id>";
        getPerformanceTracker().renameTrace(String.format(format, params.getSectionGroupId()));
        return handleSingle(getApi().getCompNotesSectionGroup(
                                                              params.getSectionGroupId(),
                                                              params.getPatientId(),
                                                              params.getEpisodeOfCareId(),
                                                              params.getDocumentId(),
                                                              params.getModalityTypeId(),
                                                              params.getSubSectionId()),
                                                          new ErrorResponseMapper<>(CompNotesSectionGroupResponse.class));
    }

    /**
     * Immutable holder of six string ids fixed at construction; the getters are private, so only
     * this task reads them.
     */
    public static final class SectionGroupParams implements RequestValues {
        private final String sectionGroupId;
        private final String patientId;
        private final String episodeOfCareId;
        private final String documentId;
        private final String modalityTypeId;
        /**
         * Passed last to the API call, after the modality type id.
         */
        private final String subSectionId;

        public SectionGroupParams(String sectionGroupId,
                                  String patientId,
                                  String episodeOfCareId,
                                  String documentId,
                                  String modalityTypeId,
                                  String subSectionId) {
            this.sectionGroupId = sectionGroupId;
            this.patientId = patientId;
            this.episodeOfCareId = episodeOfCareId;
            this.documentId = documentId;
            this.modalityTypeId = modalityTypeId;
            this.subSectionId = subSectionId;
        }

        private String getDocumentId() {
            return documentId;
        }

        private String getModalityTypeId() {
            return modalityTypeId;
        }

        private String getSectionGroupId() {
            return sectionGroupId;
        }

        private String getSubSectionId() {
            return subSectionId;
        }

        private String getEpisodeOfCareId() {
            return episodeOfCareId;
        }

        private String getPatientId() {
            return patientId;
        }
    }
}
