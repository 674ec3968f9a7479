/*
 * Drives the sign-in screen: signIn sends a password-grant token request. On success, the tokens,
 * provider details, and the feature ids and permissions decoded from the access token are written
 * to the app session, and then the view is told whether the EULA was accepted. The same success
 * path sets the analytics user id and either re-registers or removes the push token, depending on
 * the push feature flag. A second request fetches a password-reset URL for the view to open.
 * Separately, a local IS_ALIVE broadcast receiver and a bound inactivity service feed connection
 * events to the view; registerAliveReceiver and startInactivityService set these up, and release
 * tears both down.
 */
package com.drarato.compass.ui.onboarding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.application.featureflags.FeatureFlag;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.application.pushnotifications.PushNotificationsManager;
import com.drarato.compass.application.session.InactivityService;
import com.drarato.compass.application.session.InactivityServiceConnection;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.request.NewTokenRequest;
import com.drarato.compass.network.response.onboarding.AccessToken;
import com.drarato.compass.network.response.onboarding.ForgotResponse;
import com.drarato.compass.network.response.onboarding.SignInResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.signin.contract.SignInView;
import com.drarato.compass.ui.signin.ForgotPasswordTask;
import com.drarato.compass.ui.signin.NewTokenTask;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsIdentity;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.RootDetector;
import com.drarato.compass.util.SchedulerTransformers;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class SignInPresenter extends RequestPresenter implements
        RequestPresenter.Listener {
    private static final String TAG = "com.drarato.compass.ui.x.d.r";
    /**
     * Used for the broadcast manager, for starting and binding the service, and for the receiver's
     * visibility check.
     */
    private final Activity activity;
    private final AnalyticsIdentity analyticsIdentity;

    @NonNull
    private final SignInView view;

    @NonNull
    private final InactivityServiceConnection inactivityConnection = new InactivityServiceConnection();

    @Nullable
    private final NewTokenTask signInInteractor;

    @Nullable
    private final ForgotPasswordTask forgotPasswordInteractor;

    /**
     * Holds the bindService result; release unbinds only when this is true.
     */
    private boolean serviceBound = false;
    private final AppSession sessionStore;
    private final PushNotificationsManager pushManager;

    /**
     * Receiver for is_alive broadcast
     */
    private AliveReceiver aliveReceiver;

    /**
     * IntentFilter for alive broadcast
     */
    private final IntentFilter aliveFilter;

    public SignInPresenter(final Activity activity,
            @NonNull final SignInView view,
            @NonNull final AppSession sessionStore,
            final PageTracker pageTracker,
            final AnalyticsIdentity analyticsIdentity,
            final NewTokenTask signInInteractor,
            final ForgotPasswordTask forgotPasswordInteractor,
            SchedulerTransformers schedulers,
            final PushNotificationsManager pushManager) {
        super(activity, pageTracker, schedulers);

        this.activity = activity;
        this.view = view;
        this.sessionStore = sessionStore;
        this.analyticsIdentity = analyticsIdentity;
        this.signInInteractor = signInInteractor;
        this.forgotPasswordInteractor = forgotPasswordInteractor;
        this.pushManager = pushManager;
        // Sign-in composes this transformer; the forgot-password request sets its schedulers
        // directly instead.
        this.singleTransformer = config.applySingleSchedulers();

        aliveReceiver = new AliveReceiver(this);
        // The action string must equal the one checked in AliveReceiver.onReceive, or matching
        // broadcasts never reach the receiver.
        aliveFilter = new IntentFilter("IS_ALIVE");
    }

    private void onForgotPasswordSuccess(ForgotResponse response) throws Throwable {
        // Progress is hidden and the reset page opened only for a non-null response.
        if (response != null) {
            view.hideProgress();
            // open the reset password webpage
            this.view.openWebPage(response.getReturnObject().getUrl());
        }
    }

    private void onForgotPasswordError(Throwable response) throws Throwable {
        // Process other errors.
        if (response instanceof RetrofitException) {
            // Retrofit error
            Logger.logException(TAG, (RetrofitException)response);
            this.view.showErrorMessage(DataUtils.getErrorMessage(((RetrofitException)response)));
        }
        view.hideProgress();
    }

    private void saveSession(@NonNull final SignInResponse signInResponse) {
        final SignInResponse.SignInResponseObject
                returnObject = signInResponse.getReturnObject();
        sessionStore.setAccessToken(returnObject.getAccessToken());
        sessionStore.setRefreshToken(returnObject.getRefreshToken());
        sessionStore.setUserId(returnObject.getProviderID());
        sessionStore.setProviderName(
                String.format("%s %s", returnObject.getFirstName(), returnObject.getLastName()));
        sessionStore.setApplicationSettings(returnObject.getApplicationSettings());
        sessionStore.setLoginState(AppSession.LoginState.LOGGED_IN);
        // put feature Id in sessions
        final ArrayList featureIds = parseFeatureIds(returnObject.getAccessToken());
        // put user permissions
        final ArrayList permissions = parsePermissions(returnObject.getAccessToken());
        // The stored lists are emptied before the new ones are set, so ids from a previous session
        // do not remain; location permissions are cleared and not refilled here.
        sessionStore.clearFeatures();
        sessionStore.clearTokenPermissions();
        sessionStore.clearLocationPermissions();
        sessionStore.setFeatures(featureIds);

        sessionStore.setTokenPermissions(permissions);

        // Marks hospitalisations as not loaded for this new session.
        sessionStore.setHospitalisationsLoaded(false);
    }

    private void showDeviceInfo() {
        // The context reference can return null, in which case no version text is set.
        if (contextRef.get() != null) {
            String buildInfo = AndroidUtils.getVersionString(contextRef.get(), false);
            view.setVersionInfo(buildInfo);
        }
    }

    private void onSignInSuccess(String userName, String password, Object response) throws Throwable {
        // Progress is hidden first, so a null response or a missing return object ends the call
        // with no further view update.
        view.hideProgress();
        if (response != null && ((SignInResponse)response).getReturnObject() != null) {
            final SignInResponse.SignInResponseObject returnObj =  ((SignInResponse)response).getReturnObject();
            // gets the Tokens from the response and saves the session
            saveSession((SignInResponse) response);
            // update features only after saving the session
            FeatureFlags.updateFromSignIn(returnObj);

            // Passes the EULA acceptance flag together with the credentials the user entered, as
            // captured by signIn's lambda.
            view.onSignInResult(returnObj.getHasAcceptedEULA(), userName, password);

            // set provider id for the provider/account that has just signed in
            analyticsIdentity.setUserId(returnObj.getProviderID());

            // remove old access token and register with the new one
            if (FeatureFlags.isFeatureEnabled(FeatureFlag.PUSH_NOTIFICATIONS.getKey())) {
                // enable Firebase push
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                // When stored user names exist, the current token is unregistered before
                // registerToken; unlike the else branch, the user-name list is not cleared here.
                if (!sessionStore.getUserNames().isEmpty()) {
                    // delete currently stored token
                    pushManager.unregisterToken(null);
                }
                // register token for logged in user
                pushManager.registerToken(returnObj);
            } else {
                if (!sessionStore.getUserNames().isEmpty()) {
                    // delete currently stored token
                    pushManager.unregisterToken(null);
                    // With push disabled, stored user names are cleared after the token is
                    // unregistered.
                    sessionStore.clearUserNames();
                }
                // disable Firebase Messaging and delete token
                final Thread deleteFirebaseToken = new Thread(() -> {
                    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                    FirebaseMessaging.getInstance().deleteToken();
                },"DeleteFirebaseToken");
                deleteFirebaseToken.start();
            }
        }
    }

    /**
     * Sign-in uses no request-queue signal, so errors are only logged and shown, not passed to
     * handleError.
     */
    private void onSignInError(Object response) throws Throwable {
        // Process other errors.
        if (response instanceof RetrofitException) {
            // Retrofit error
            Logger.logException(TAG, (RetrofitException)response);
            String errorMsg = DataUtils.getErrorMessage(((RetrofitException)response));
            // This is a case-insensitive substring match against the wrong_username_pswd string
            // resource. If that text appears in any casing within the server message, the field
            // errors are shown as well as the message.
            if (errorMsg != null && contextRef.get() != null && errorMsg.toLowerCase().contains(
                    contextRef.get().getString(R.string.wrong_username_pswd).toLowerCase())){
                view.showEmptyFieldErrors();
            }
            view.showErrorMessage(errorMsg);
        } else {
            // Any non-Retrofit throwable makes the view show its message with null text.
            view.showErrorMessage(null);
        }
        view.hideProgress();
    }

    /**
     * Show device info and register AliveReceiver, to inform us if connection is available.
     */
    public void registerAliveReceiver() {
        showDeviceInfo();
        // Pairs with release, which unregisters this receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(aliveReceiver, aliveFilter);
    }

    public void startInactivityService() {
        // When the app is in the background, nothing is started and an exception is recorded to
        // Crashlytics instead.
        if (!AndroidUtils.isAppInBackground(activity)) {
            Intent service = new Intent(activity, InactivityService.class);
            // Skipped if the service is already running, in which case serviceBound keeps its
            // earlier value.
            if (!AndroidUtils.isServiceRunning(InactivityService.class, activity)) {
                activity.startService(service);
                // The service is both started and bound; BIND_AUTO_CREATE creates it if needed,
                // and a false return keeps release from unbinding.
                serviceBound = activity.bindService(service, inactivityConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CrashlyticsLogger.recordException(new Exception("Trying to start a service with app in background."));
        }
    }

    /**
     * Converts a comma separated list of integers into an ArrayList<Integer>
     *
     * @param token contains the accessToken for feature Ids
     * @return ArrayList<Integer> whose values are the same as the string input
     */
    ArrayList parseFeatureIds(@NonNull final String token) {
        final ArrayList featureIds = new ArrayList();
        // gets the payload from the token for the features
        String payload = RootDetector.decodeJwtPayload(token);

        AccessToken accessToken = new Gson().fromJson(payload, AccessToken.class);
        String value = null;

        if (accessToken != null) {
            try {
                value = accessToken.getProviderFeatureIds();
                if (!TextUtils.isEmpty(value)) {
                    // Entries are parsed in order, so "3,7,12" gives [3, 7, 12]. With "3, 7", the
                    // leading space makes the second parse throw, the catch logs it, and the list
                    // keeps only [3].
                    String[] strArray = value.split(",");
                    for (String str : strArray) {
                        featureIds.add(Integer.parseInt(str));
                    }
                }
            } catch (Exception ex) {
                Logger.info(SignInPresenter.class.getSimpleName(), "Invalid feature Ids (must be a comma-separated list of integers)");
            }
        }

        // Returns an empty list when the claim is missing or empty; the raw list holds Integer
        // values.
        return featureIds;
    }

    /**
     * Converts a comma separated list of integers into an ArrayList<Integer>
     *
     * @param token contains the accessToken for permissions
     * @return ArrayList<Integer> whose values are the same as the string input
     */
    ArrayList parsePermissions(@NonNull final String token) {
        // Same steps as parseFeatureIds, but reading the permissions claim of the token payload.
        final ArrayList permissionIds = new ArrayList();
        // gets the payload from the token for the permissions
        String payload = RootDetector.decodeJwtPayload(token);

        AccessToken accessToken = new Gson().fromJson(payload, AccessToken.class);
        String value = null;

        if (accessToken != null) {
            try {
                value = accessToken.getPermissions();
                if (!TextUtils.isEmpty(value)) {
                    String[] strArray = value.split(",");
                    for (String str : strArray) {
                        // A bad entry stops parsing at that point; permissions already added stay
                        // in the returned list.
                        permissionIds.add(Integer.parseInt(str));
                    }
                }
            } catch (Exception ex) {
                Logger.info(SignInPresenter.class.getSimpleName(), "Invalid permission Ids (must be a comma-separated list of integers)");
            }
        }

        return permissionIds;
    }

    /**
     * If timeout occurred while user is inactive display error.
     */
    public void onInactivityTimeout() {
        view.showConnectionLost();
    }

    /**
     * Receives the is_alive broadcasts and forwards them to the presenter.
     */
    private class AliveReceiver extends BroadcastReceiver {
        private final SignInPresenter presenter;
        private final ProviderHubApplication app;

        public AliveReceiver(SignInPresenter presenter) {
            this.presenter = presenter;
            app = (ProviderHubApplication) activity.getApplication();
        }

        @Override
        public void onReceive(Context context, @Nullable Intent intent) {
            if (activity == null) {
                return;
            }

            // Reacts only when this screen's activity is the application's current one, so
            // broadcasts arriving while another screen is showing are ignored.
            boolean isActivityVisible = app.isCurrentActivity(activity);

            if (intent != null && TextUtils.equals(intent.getAction(), "IS_ALIVE")
                    && isActivityVisible) {
                // The is_alive_error extra defaults to false, so a broadcast without it counts as
                // the connection being back.
                if (intent.getBooleanExtra("is_alive_error", false)) {
                    // On inactivity
                    presenter.onInactivityTimeout();
                } else {
                    // Dismiss progress
                    presenter.hideLoading();
                }
            }
        }
    }

    @Override
    public void release() {
        // Undoes registerAliveReceiver, then drops the receiver reference.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(aliveReceiver);
        aliveReceiver = null;
        if (serviceBound) {
            activity.unbindService(inactivityConnection);
        }
        // The receiver and service are detached before the base class releases its own resources.
        super.release();
    }

    /**
     * Call API to sign in
     */
    public void signIn(@NonNull final String userName, @NonNull final String password) {
        // A true checkNetwork result returns before progress is shown.
        if (checkNetwork(view)) {
            return;
        }

        view.showProgress();

        final NewTokenRequest request = new NewTokenRequest.Builder()
                .grantType("password")
                .username(userName)
                .password(password)
                .build();
        // Values are set on the task before createObservable is called, the same order used for
        // the forgot-password and version tasks.
        signInInteractor.setRequestValues(new NewTokenTask.NewTokenParams(request));
        disposables.add(signInInteractor.createObservable()
                .compose(singleTransformer)
                .subscribe(res -> onSignInSuccess(userName, password, res),
                        err -> onSignInError(err)));
    }

    /**
     * Call API to retrieve the Password Reset web site URL for forgot password request
     *
     * @param accountId Id of the account which requested the change
     */
    public void requestForgotPassword(int accountId) {
        if (checkNetwork(view)) {
            return;
        }

        view.showProgress();

        this.forgotPasswordInteractor.setRequestValues(
                new ForgotPasswordTask.ForgotPasswordArgs(
                        accountId
                )
        );
        disposables.add(this.forgotPasswordInteractor.createObservable()
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(response -> onForgotPasswordSuccess(response),
                        response -> onForgotPasswordError(response)));
    }

    /**
     * Called by AliveReceiver when an IS_ALIVE broadcast carries no error.
     */
    public void hideLoading(){
        // dismiss the loading dialog if loader is present
        view.onConnectionRestored();
    }

    /**
     * Validate login credentials/password
     *
     * @param userName user name
     * @param password user password
     */
    public void validateCredentials(@NonNull String userName, @NonNull String password) {
        // TextUtils.isEmpty treats null and the empty string alike, so both mark the field as in
        // error; whitespace-only input does not.
        boolean accountNameError = TextUtils.isEmpty(userName);
        boolean passwordError = TextUtils.isEmpty(password);

        // display the errors if any input is empty
        view.updateFieldErrors(accountNameError, passwordError);
    }

    @Override
    public void retryRequest(String signal) {}
}
