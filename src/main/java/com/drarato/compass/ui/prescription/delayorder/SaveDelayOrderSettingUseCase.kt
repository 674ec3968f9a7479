/*
 * Sends the user's choice about showing the delay-order alert to the API as a Completable, using
 * values placed on requestValues before execute is called.
 */
package com.drarato.compass.ui.prescription.delayorder

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

class SaveDelayOrderSettingUseCase(
    performanceTracker: PerformanceTracker, api: ProviderHubAPI
) : BaseUseCase<SaveDelayOrderSettingUseCase.SaveDelayOrderSettingRequestValues, CompassResponse>(
    performanceTracker,
    api
) {
    public fun execute(): Completable {
        // requestValues must already be set, as setLoading does, and handleCompletable from
        // BaseUseCase wraps the call.
        val call = apiService.saveDelayOrderAlertSetting(requestValues.displayOrderDelayAlert)
        return handleCompletable(call)
    }

    class SaveDelayOrderSettingRequestValues constructor(val displayOrderDelayAlert: Boolean) : BaseUseCase.RequestValues
}
