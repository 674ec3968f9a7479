/*
 * Sends a list of setting requests to the API's saveUserSetting endpoint as a use case. The list
 * comes from SaveUserSettingParams, which must be set as the request values before createCall
 * runs.
 */
package com.drarato.compass.ui.home.settings.service

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.SubmitNoteRequest
import com.drarato.compass.network.response.usersetting.SaveUserSettingResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Observable

class SaveUserSettingService(performanceTracker: PerformanceTracker, api: ProviderHubAPI) :
    BaseUseCase<SaveUserSettingService.SaveUserSettingParams, SaveUserSettingResponse>(
        performanceTracker, api
    ) {

    /**
     * Reads requestValues, so SaveUserSettingParams must already be in place; the whole list goes
     * out in one saveUserSetting call.
     */
    fun createCall(): Observable<SaveUserSettingResponse> {
        return handleObservable(
            apiService.saveUserSetting(requestValues.saveUserSettingRequestList),
            ErrorResponseMapper(SaveUserSettingResponse::class.java)
        )
    }

    /**
     * The internal constructor means only code in this module can build params.
     */
    class SaveUserSettingParams internal constructor(internal val saveUserSettingRequestList: List<SubmitNoteRequest>) :
        BaseUseCase.RequestValues
}
