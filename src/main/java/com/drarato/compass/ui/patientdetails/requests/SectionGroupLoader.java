/*
 * Fetches a document section group. Each loadSectionGroup call reads SectionGroupParams, stores
 * them in params, renames the performance trace after the section and modality, then calls the API
 * with section name, episode, facility, modality and group id, in that order. Errors are mapped to
 * SectionGroupResponse.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.sectiongroup.SectionGroupResponse;
import com.drarato.compass.ui.BaseUseCase;

public class SectionGroupLoader extends BaseUseCase<SectionGroupLoader.SectionGroupParams, SectionGroupResponse> {

    public SectionGroupLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    /**
     * Holds the values from the latest loadSectionGroup call; null before the first call.
     */
    private SectionGroupParams params;

    @NonNull
    public io.reactivex.rxjava3.core.Observable<SectionGroupResponse> loadSectionGroup() {
        params = getRequestValues();

        // The trace fills two slots and leaves the rest as placeholders; with section "S" and
        // modality "M" it reads
        // /document/section/S/<patient-id>/<episode-of-care-id>/M/<modality-type-id>.
        getPerformanceTracker().renameTrace(String.format("/document/section/%s/<patient-id>/<episode-of-care-id>/%s/<modality-type-id>", params.getSectionName(), params.getModalityTypeId()));
        return handleObservable(getApi().getSectionGroup(params.getSectionName(), params.getEpisodeId(), params.getFacilityId(), params.getModalityTypeId(), params.getGroupId()),
                new ErrorResponseMapper<>(SectionGroupResponse.class));

    }

    /**
     * Holds the five request values. Their private getters stay reachable from the enclosing
     * loader, because this is a nested class.
     */
    public static final class SectionGroupParams implements RequestValues {
        private String sectionName;
        private String episodeId;
        private final String facilityId;
        private String modalityTypeId;
        private int groupId;

        /**
         * The modalityTypeName argument is stored as modalityTypeId and sent as the API's modality
         * argument, in fourth place.
         */
        public SectionGroupParams(String sectionName, String episodeId, String
                facilityId, String modalityTypeName, int groupId) {
            this.sectionName = sectionName;
            this.episodeId = episodeId;
            this.facilityId = facilityId;
            this.modalityTypeId = modalityTypeName;
            this.groupId = groupId;
        }

        private String getFacilityId() {
            return facilityId;
        }

        private String getSectionName() {
            return sectionName;
        }

        private int getGroupId() {
            return groupId;
        }

        private String getEpisodeId() {
            return episodeId;
        }

        private String getModalityTypeId() {
            return modalityTypeId;
        }
    }
}
