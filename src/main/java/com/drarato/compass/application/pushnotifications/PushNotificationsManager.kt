package com.drarato.compass.application.pushnotifications

import com.drarato.compass.application.AppSession
import com.drarato.compass.application.pushnotifications.provider.RegisterPushNotificationsTask
import com.drarato.compass.application.pushnotifications.provider.UnregisterPushNotificationsTask
import com.drarato.compass.network.request.ProviderPushNotificationsRegistrationRequest
import com.drarato.compass.network.response.onboarding.SignInResponse
import com.drarato.compass.util.Logger
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Registers this device's push token for the signed-in provider and removes it again. The
 * provider the token is registered for is kept in the session's user names.
 */
class PushNotificationsManager(
    private val appSession: AppSession,
    private val disposables: CompositeDisposable,
    private val registerTask: RegisterPushNotificationsTask,
    private val unregisterTask: UnregisterPushNotificationsTask
) {
    private val tag = PushNotificationsManager::class.java.name

    fun registerToken(signInResponseObject: SignInResponse.SignInResponseObject) {
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                val request = buildRequest(token, signInResponseObject.providerID)
                registerTask.requestValues = RegisterPushNotificationsTask.RegisterValues(request)
                disposables.add(
                    registerTask.buildUseCaseCompletable().subscribe(
                        { appSession.setUserName(signInResponseObject.providerID, signInResponseObject.userName) },
                        { Logger.warn(tag, it.message, it) })
                )
            }
            .addOnFailureListener { Logger.warn(tag, it.message, it) }
    }

    /**
     * The callback is told in every case, so a sign-out waiting on it always goes on.
     */
    fun unregisterToken(callback: RegistrationCallback?) {
        val providerId = appSession.userNames.keys.firstOrNull() ?: appSession.userId
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                val request = buildRequest(token, providerId)
                unregisterTask.requestValues = UnregisterPushNotificationsTask.UnregisterValues(request)
                disposables.add(
                    unregisterTask.buildUseCaseCompletable().subscribe(
                        {
                            appSession.clearUserNames()
                            callback?.onComplete()
                        },
                        {
                            Logger.warn(tag, it.message, it)
                            callback?.onComplete()
                        })
                )
            }
            .addOnFailureListener {
                Logger.warn(tag, it.message, it)
                callback?.onComplete()
            }
    }

    private fun buildRequest(token: String, providerId: Long) =
        ProviderPushNotificationsRegistrationRequest.Builder()
            .registrationToken(token)
            .providerMasterId(providerId)
            .build()
}
