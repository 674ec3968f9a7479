/*
 * Registers the provider for push notifications as a Completable use case. The caller supplies a
 * RegisterValues holding the registration request. buildUseCaseCompletable passes that request to
 * the API's register call and hands the result to the base class's handleCompletable.
 */
package com.drarato.compass.application.pushnotifications.provider

import com.drarato.compass.application.performance.PerformanceTracker
import com.drarato.compass.network.ProviderHubAPI
import com.drarato.compass.network.request.ProviderPushNotificationsRegistrationRequest
import com.drarato.compass.network.response.CompassResponse
import com.drarato.compass.ui.BaseUseCase
import io.reactivex.rxjava3.core.Completable

/**
 * Push notification registration
 */
class RegisterPushNotificationsTask(performanceTracker: PerformanceTracker, api: ProviderHubAPI) : BaseUseCase<RegisterPushNotificationsTask.RegisterValues, CompassResponse>(performanceTracker, api) {

    /**
     * Assigned only in buildUseCaseCompletable; because it is lateinit, reading it before that
     * call throws.
     */
    private lateinit var values: RegisterValues

    fun buildUseCaseCompletable(): Completable {
        values = requestValues
        return handleCompletable(apiService.registerProviderPushNotifications(values.request))
    }

    class RegisterValues(val request: ProviderPushNotificationsRegistrationRequest) : BaseUseCase.RequestValues

}
