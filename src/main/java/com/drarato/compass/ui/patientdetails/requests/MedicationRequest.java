/*
 * Use case bound to MedicationParams and MedicationResponse. Its params hold a medication id in a
 * package-private field with no getter, and the constructor only passes the tracker and API to
 * BaseUseCase.
 */
package com.drarato.compass.ui.patientdetails.requests;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.patientdetail.MedicationResponse;
import com.drarato.compass.ui.BaseUseCase;

public class MedicationRequest extends BaseUseCase<MedicationRequest.MedicationParams, MedicationResponse> {
    public MedicationRequest(PerformanceTracker performanceTracker, ProviderHubAPI providerHubAPI) {
        super(performanceTracker, providerHubAPI);
    }

    public static final class MedicationParams implements BaseUseCase.RequestValues {
        String medicationId;

        public MedicationParams(String medicationId) {
            this.medicationId = medicationId;
        }
    }
}
