/*
 * Use case that fetches a prescription document structure by structure id and modality type id. It
 * first renames the performance trace to a path with the structure id filled in. It then turns the
 * Retrofit response stream into an Observable of PrescriptionResponse through handleObservable and
 * an ErrorResponseMapper.
 */
package com.drarato.compass.ui.patientdetails.requests;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.BaseUseCase;
import retrofit2.Response;

public class PrescriptionRequest extends BaseUseCase<PrescriptionRequest.PrescriptionParams, PrescriptionResponse> {
    /**
     * Overwritten on each createObservable call with the params current at that moment.
     */
    private PrescriptionParams prescriptionParams;

    public PrescriptionRequest(PerformanceTracker performanceTracker, ProviderHubAPI providerHubAPI) {
        super(performanceTracker, providerHubAPI);
    }

    @NonNull
    public io.reactivex.rxjava3.core.Observable<PrescriptionResponse> createObservable() {
        prescriptionParams = getRequestValues();
        // Only the structure id is substituted; the modality segment stays the literal
        // <modality-type-id>. For example, structure id "abc" names the trace
        // /document/documentstructure/abc/<modality-type-id> whatever the modality, and a null id
        // becomes the text "null".
        getPerformanceTracker().renameTrace(String.format("/document/documentstructure/%s/<modality-type-id>", prescriptionParams.getStructureId()));
        io.reactivex.rxjava3.core.Observable<Response<PrescriptionResponse>> readObservable = getApi().getPrescriptionDocumentStructure(
                prescriptionParams.getStructureId(), prescriptionParams.getModalityTypeId()
        );
        return handleObservable(readObservable, new ErrorResponseMapper(PrescriptionResponse.class));
    }

    public static final class PrescriptionParams implements BaseUseCase.RequestValues {
        private String structureId;
        private int modalityTypeId;

        public PrescriptionParams(String structureId, int modalityTypeId) {
            this.structureId = structureId;
            this.modalityTypeId = modalityTypeId;
        }

        private String getStructureId() {
            return structureId;
        }

        private int getModalityTypeId() {
            return modalityTypeId;
        }
    }
}
