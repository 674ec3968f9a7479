/*
 * Loads one page of the patients list as an RxJava Single. The page number, page size and request
 * body travel together in a PatientsListParams set on the base use case. loadPatients reads all
 * three back and hands them to the API call, then wraps that call with handleSingle and an error
 * mapper typed to the list response.
 */
package com.drarato.compass.ui.data.loaders;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.PatientsListRequest;
import com.drarato.compass.network.response.patientlist.PatientsListResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class PatientsListLoader
        extends BaseUseCase<PatientsListLoader.PatientsListParams, PatientsListResponse> {

    public PatientsListLoader(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public Single<PatientsListResponse> loadPatients() {
        // The params are used with no null check, so request values must be set before this call
        // or it throws a NullPointerException.
        final PatientsListParams params = getRequestValues();

        return handleSingle(getApi().getPatientsList(
                params.getPage(),
                params.getPageSize(),
                params.getRequest()),
                new ErrorResponseMapper<>(PatientsListResponse.class));
    }

    /**
     * Has no setters and only private getters, so the values fixed at construction are what the
     * enclosing loader sends.
     */
    public static final class PatientsListParams implements RequestValues {
        private int page;
        private int pageSize;
        private PatientsListRequest request;

        public PatientsListParams(int page, int pageSize, PatientsListRequest request) {
            this.page = page;
            this.pageSize = pageSize;
            this.request = request;
        }

        private int getPage() { return page; }

        private int getPageSize() { return pageSize; }

        private PatientsListRequest getRequest() {
            return request;
        }
    }
}
