package com.drarato.compass.ui.signin

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.NewTokenRequest
import com.drarato.compass.network.response.onboarding.SignInResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Single

class NewTokenTask(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
        BaseUseCase<NewTokenTask.NewTokenParams, SignInResponse>(performanceTracker, api) {

    private lateinit var values: NewTokenParams

    /**
     * requestValues is read each time the observable is built, so the request sent is whichever
     * params were set at that moment.
     */
    fun createObservable(): Single<SignInResponse> {
        values = requestValues
        return apiService.getNewToken(values.request).handleSingle(BaseUseCase.ErrorResponseMapper(SignInResponse::class.java))
    }

    class NewTokenParams(val request: NewTokenRequest) : BaseUseCase.RequestValues

}
