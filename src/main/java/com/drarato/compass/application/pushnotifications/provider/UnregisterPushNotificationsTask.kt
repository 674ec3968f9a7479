/*
 * Unregisters the provider from push notifications as a Completable use case. UnregisterValues
 * carries the same request type that registration uses. buildUseCaseCompletable sends that request
 * through the API's unregister call, wrapped by the base class's handleCompletable.
 */
package com.drarato.compass.application.pushnotifications.provider

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.ProviderPushNotificationsRegistrationRequest
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

/**
 * Push notification deregistration
 */
class UnregisterPushNotificationsTask(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<UnregisterPushNotificationsTask.UnregisterValues, CompassResponse>(performanceTracker, api) {

    /**
     * Assigned only in buildUseCaseCompletable; because it is lateinit, reading it before that
     * call throws.
     */
    private lateinit var values: UnregisterValues

    fun buildUseCaseCompletable(): Completable {
        values = requestValues
        return handleCompletable(apiService.unregisterProviderPushNotifications(values.request))
    }

    class UnregisterValues(val request: ProviderPushNotificationsRegistrationRequest) : BaseUseCase.RequestValues

}
