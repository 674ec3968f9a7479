/*
 * Runs the sign-in screen. It hosts the sign-in fragment and routes presenter callbacks to it:
 * progress, errors, and the version check that either blocks sign-in behind a force-update dialog
 * or enables sign-in and starts the session check. After sign-in, it branches on the fingerprint
 * and notification preferences to choose the next screen, then finishes. It also drives remote
 * support, which needs the contacts and phone permissions and then the draw-over-apps permission,
 * in that order, before a session starts; permission results come back through request codes 126
 * and 125. The presenters are built in onCreate and released in onDestroy, and every later use
 * first checks them for null.
 */
package com.drarato.compass.ui.onboarding.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.remotesupport.RemoteSupportController;
import com.drarato.compass.application.remotesupport.RemoteSupportListener;
import com.drarato.compass.application.remotesupport.RemoteSupportManager;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.fingerprint.FingerprintDialogFragment;
import com.drarato.compass.ui.custom.fingerprint.FingerprintDialogView;
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper;
import com.drarato.compass.ui.custom.fingerprint.FingerprintListener;
import com.drarato.compass.ui.custom.fingerprint.FingerprintPresenter;
import com.drarato.compass.ui.custom.fingerprint.KeystoreAliasPair;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.ui.eula.SignInFragment;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.home.activity.NotificationPermissionActivity;
import com.drarato.compass.ui.onboarding.StartupPresenter;
import com.drarato.compass.ui.onboarding.VersionCheckPresenter;
import com.drarato.compass.ui.signin.contract.ForgotPasswordView;
import com.drarato.compass.ui.signin.contract.PlatformVersionView;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.PrefHelper;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInActivity extends BaseActivity     implements PlatformVersionView,
        FingerprintDialogView,
        ForgotPasswordView, RemoteSupportListener {

    /**
     * Intent extra keys written by launch and read back in readIntentExtras.
     */
    public static final String INTENT_EXTRA_IS_SESSION_TIMEOUT = "is_session_timeout";
    public static final String INTENT_EXTRA_WAS_IN_BACKGROUND = "is_app_in_background";
    private static final String TAG = SignInActivity.class.getSimpleName();
    private final String FORCE_UPDATE_TAG = "force_update_dialog";
    @Nullable
    private VersionCheckPresenter updatePresenter;
    private StartupPresenter loginPresenter;
    private boolean isSessionTimeout;
    private boolean isFromBackground;
    /**
     * Set once the fingerprint sign-in branch has stored the credentials; showFingerprintSetup
     * then navigates onward instead of resubmitting them.
     */
    private boolean isFingerprintAuthDone = false;
    /**
     * Despite its name, this holds the result of the fingerprint hardware check made in onCreate,
     * and showNoSensor clears it; when false, authenticateWithFingerprint goes straight to
     * navigateAfterSignIn.
     */
    private boolean eulaRequired = true;
    private SignInFragment signInFragment;
    private RemoteSupportController remoteSession;
    @Nullable
    private String authToken = "";
    /**
     * Runtime permissions that remote support needs; only those not yet granted are requested.
     */
    private String[] requiredPermissions = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE};

    /**
     * Releases each presenter and nulls its field, so that onResume and onConnected, which both
     * guard on null, stop starting version checks after destruction.
     */
    private void releasePresenters() {
        if (updatePresenter != null) {
            updatePresenter.release();
            updatePresenter = null;
        }

        if (loginPresenter != null) {
            loginPresenter.release();
            loginPresenter = null;
        }

    }

    private SignInFragment createSignInFragment() {
        SignInFragment instance = SignInFragment.newInstance();
        instance.setRemoteSupportListener(this);
        return instance;
    }

    /**
     * Opens the system screen for this package's draw-over-apps permission; the result returns to
     * onActivityResult under code 125, which retries startRemoteSupport.
     */
    private void openOverlayPermissionSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));

        startActivityForResult(settingsIntent, 125);
    }

    /**
     * Ends the session through the held controller, or through the singleton manager if no
     * controller is held yet; either way onSessionEnded then stops the application's service.
     */
    private void endRemoteSession() {
        if (remoteSession != null) {
            remoteSession.endSession();
        } else {
            RemoteSupportManager.getInstance().endSession();
        }
        onSessionEnded();
    }

    private void readIntentExtras() {
        isSessionTimeout = getIntent().getBooleanExtra(INTENT_EXTRA_IS_SESSION_TIMEOUT, false);
        isFromBackground = getIntent().getBooleanExtra(INTENT_EXTRA_WAS_IN_BACKGROUND, false);
    }

    private void setupMessageBanner(NotificationBanner.Builder builder, String message) {
        builder.setMessage(message);
        builder.setActionText(getString(R.string.ok));
        builder.setDuration(-2);
        builder.setType(2);
    }

    /**
     * Swaps the browser Play Store base URL for the app base URL, so a link of the form
     * browser-base plus "details?id=x" becomes app-base plus "details?id=x". Returns null when the
     * link does not contain the browser base, and openPlayStore then uses the link unchanged.
     */
    @Nullable
    private String mapPlayStoreUrl(String link) {
        String applicationUrl = null;
        String browserMarketUrl = getString(R.string.play_store_base_url_for_browser);
        String applicationMarketUrl = getString(R.string.play_store_base_url_for_app);
        if (link.contains(browserMarketUrl)) {
            applicationUrl = link.replace(browserMarketUrl, applicationMarketUrl);
        }
        return applicationUrl;
    }

    private Intent createViewIntent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * Picks the copy by connectivity: with a network, the server-error title and message; without
     * one, the no-internet title and message. The banner type also follows the same test.
     */
    private void setupNetworkErrorBanner(NotificationBanner.Builder builder) {
        boolean isNetworkAvailable = LegacyNetworkUtils.isNetworkAvailable(this);
        final int titleStringResId = isNetworkAvailable ? R.string.server_error_title
                : R.string.no_internet_connection_title;
        final int detailStringResId =
                isNetworkAvailable ? R.string.server_error_message : R.string.no_internet_connection_message;

        builder.setDismissable(true);
        builder.setTitle(getString(titleStringResId));
        builder.setMessage((getString(detailStringResId)));
        builder.setDuration(-2);
        builder.setType(isNetworkAvailable ? 2 : 0);

    }

    /**
     * An empty or null message, or the text "network_error" in any letter case, gets the
     * network-error banner; any other text is shown as-is with an OK action.
     */
    private void showBanner(String message) {
        NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setBackgroundColorRes(R.color.coral_pink);

        if (!TextUtils.isEmpty(message)) {
            if (message.equalsIgnoreCase("network_error")) {
                setupNetworkErrorBanner(builder);
            } else {
                setupMessageBanner(builder, message);
            }
        } else {
            setupNetworkErrorBanner(builder);
        }
        showPeekBar(builder);
    }

    /**
     * Remote support needs the overlay permission first; without it, only the explanation dialog
     * appears. The controller is fetched lazily and reused. It must be a RemoteSupportManager
     * here, because it is cast to one to set this activity as its view. A session that is already
     * connected is not restarted.
     */
    private void startRemoteSupport() {
        if (canDrawOverlays()) {
            ((ProviderHubApplication) getApplication()).startLantarexService();

            if (remoteSession == null) {
                remoteSession = getRemoteSupport();
            }

            if (!isRemoteSessionConnected()) {
                remoteSession.startSession();
                RemoteSupportManager session = (RemoteSupportManager) remoteSession;
                session.setView(this);
                remoteSession.attachActivity(this);
            }
        } else {
            showOverlayPermissionDialog();
        }
    }

    /**
     * Called when a session connects or a representative joins. If the overlay permission has been
     * withdrawn, it ends the session before asking for the permission again.
     */
    private void handleMissingOverlayPermission() {
        if (!canDrawOverlays()) {
            endRemoteSession();
            showOverlayPermissionDialog();
        }
    }

    private boolean isRemoteSessionConnected() {
        return remoteSession != null && remoteSession.isSessionConnected();
    }

    /**
     * Needs non-blank text that matches the platform's web URL pattern as a whole; a link that
     * fails this skips the force-update dialog in onVersionChecked.
     */
    private boolean isValidUrl(String url) {
        return StringUtils.isNotBlank(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Button 0 logs the update event and opens the store. The sign-in event is logged for every
     * button index. The dialog is not dismissed here, so its tag keeps blocking further version
     * checks.
     */
    private void onForceUpdateChoice(String playStoreLink, int optionIndex) {
        if (optionIndex == 0) {
            logEvent("update", "sign_in", "button", "update");
            openPlayStore(playStoreLink);
        }

        AnalyticsTracker.Companion.getInstance().logEvent("sign_in", "sign_in", "button", "update");

    }

    /**
     * Returns true only when every required permission is already granted. Otherwise it requests
     * just the missing ones under code 126 and returns false, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private boolean requestRuntimePermissions() {
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            boolean isPermissionGranted = ContextCompat.checkSelfPermission(this,
                    permission) == PackageManager.PERMISSION_GRANTED;
            if (!isPermissionGranted) {
                deniedPermissions.add(permission);
            }
        }

        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray
                    (new String[0]), 126);
            return false;
        }

        return true;
    }

    /**
     * For this and the two handlers below, index 0 is the positive button and 1 is cancel; both
     * dismiss with state loss allowed, so a click after the state is saved does not throw.
     */
    private void onOverlayDialogResult(ActionDialogFragment dialogFragment, int index) {
        switch (index) {
            case 0:
                dialogFragment.dismissAllowingStateLoss();
                openOverlayPermissionSettings();
                break;

            case 1:
                dialogFragment.dismissAllowingStateLoss();
                break;

            default:
                break;
        }
    }

    private void onSettingsDialogResult(ActionDialogFragment dialogFragment, int index) {
        switch (index) {
            case 0:
                dialogFragment.dismissAllowingStateLoss();
                AndroidUtils.openAppSettings(this);
                break;

            case 1:
                dialogFragment.dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Retrying re-requests only the permissions still missing, which can lead back to
     * onRequestPermissionsResult and this dialog again.
     */
    private void onPermissionDialogResult(ActionDialogFragment dialogFragment, int index) {
        switch (index) {
            case 0:
                dialogFragment.dismissAllowingStateLoss();
                requestRuntimePermissions();
                break;

            case 1:
                dialogFragment.dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * When the hardware check flag is false, it skips straight to navigation. Otherwise it reads
     * the signed-in alias, stores the credentials as aliases and marks fingerprint auth done. It
     * then chooses a screen by fingerprint status: status 0 opens the fingerprint auth screen, an
     * active fingerprint opens home with the alias and username, and anything else uses the
     * notification-based navigation.
     */
    private void authenticateWithFingerprint(@NonNull String username, @NonNull String password) {
        PrefHelper.getInstance().writeInt("fingerprint_session", 6);
        if (!eulaRequired) {
            navigateAfterSignIn();
        } else {
            authToken = FingerprintHelper.getSignedInAlias();
            FingerprintHelper.saveAliases(username, password);
            isFingerprintAuthDone = true;
            if (FingerprintHelper.getActiveStatus() == 0) {
                FingerPrintAuthActivity.start(this);
                finish();
            } else if (FingerprintHelper.isFingerprintActive()) {
                HomeActivity.startWithUsernames(this, authToken, username);
                finish();
            } else {
                navigateAfterSignIn();
            }
        }
    }

    /**
     * Restricts the view intent to the Play Store package. If that app is missing, the resulting
     * ActivityNotFoundException falls back to the original link with any viewer and records the
     * failure.
     */
    private void openPlayStore(String link) {
        String applicationUrl = mapPlayStoreUrl(link);
        String marketUrl = applicationUrl == null ? link : applicationUrl;
        try {
            // Check whether Google Play store is installed or not:
            Intent applicationIntent = createViewIntent(marketUrl);
            applicationIntent.setPackage("com.android.vending");
            startActivity(applicationIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(createViewIntent(link));
            CrashlyticsLogger.recordException(new Exception("Application is not installed: " + e));
        }
    }

    private void initSignInPresenter() {
        loginPresenter = new StartupPresenter(this, this, new PageLoadTracker("sign in"), new SchedulerTransformers());
    }

    /**
     * From API 27 the settings check alone decides. On older versions a false answer is not final:
     * the code probes by adding and removing a zero-size, non-focusable, non-touchable overlay
     * window. It uses the application-overlay type on API 26 and the system-alert type below that.
     * Success means the permission is there, and any exception counts as no permission.
     */
    private boolean canDrawOverlays() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(this);
        }

        if (Settings.canDrawOverlays(this)) {
            return true;
        }

        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (windowManager == null) {
                return false;
            }

            View viewToAdd = new View(this);
            WindowManager.LayoutParams params;
            int sdkVersionType = sdkVersion >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            int flagsValue = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;


            params = new WindowManager.LayoutParams(0, 0, sdkVersionType,
                    flagsValue, PixelFormat.TRANSPARENT);

            viewToAdd.setLayoutParams(params);
            windowManager.addView(viewToAdd, params);
            windowManager.removeView(viewToAdd);
            return true;

        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
            return false;
        }
    }

    private void initUpdatePresenter() {
        updatePresenter = new VersionCheckPresenter(this, this, ApiEndpoints.RequestFactory.getPlatformVersions(),
                new PageLoadTracker("sign in"), new SchedulerTransformers());
    }

    /**
     * Like the other two permission dialogs below, it first removes any dialog already showing
     * under the shared tag, so only one is on screen. It is not cancelable, so only its buttons
     * close it.
     */
    private void showOverlayPermissionDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ActionDialogFragment fragment = ActionDialogFragment.newInstanceWithPriority(null,
                getString(R.string.remote_support_overlay_permission_explanation),
                getString(R.string.settings), getString(R.string.cancel), true);

        fragment.setOnButtonClickListener(which -> {
            onOverlayDialogResult(fragment, which);
        });
        fragment.setCancelable(false);
        fragment.show(ft, ActionDialogFragment.CLASS_NAME);

    }

    private void showPermissionDeniedDialog() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ActionDialogFragment fragment = ActionDialogFragment.newInstanceWithPriority(null,
                getString(R.string.remote_support_permission_denied_explanation),
                getString(R.string.settings),
                getString(R.string.cancel), true);

        fragment.setOnButtonClickListener(index ->
                onSettingsDialogResult(fragment, index));

        fragment.setCancelable(false);
        fragment.show(ft, ActionDialogFragment.CLASS_NAME);

    }

    private void showPermissionRationaleDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ActionDialogFragment fragment = ActionDialogFragment.newInstanceWithPriority(null,
                getString(R.string.remote_support_permission_explanation),
                getString(R.string.grant_permissions),
                getString(R.string.cancel), true);

        fragment.setOnButtonClickListener(index ->
                onPermissionDialogResult(fragment, index));

        fragment.setCancelable(false);
        fragment.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    /**
     * Clears the other dialogs first. The dialog has a single OK button, and it is committed with
     * state loss allowed because it is raised from onCreate on a session timeout.
     */
    private void showSessionEndedDialog() {
        dismissDialogs();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ActionDialogFragment actionDialogFragment = ActionDialogFragment.newInstanceWithPriority(
                getString(R.string.title_alert_inactivity),
                getString(R.string.msg_session_ended),
                getString(R.string.ok),
                null, false);

        actionDialogFragment.setOnButtonClickListener(index -> {
            if (index == 0) {
                actionDialogFragment.dismiss();
            }
        });

        actionDialogFragment.setCancelable(false);
        transaction.add(actionDialogFragment, getLocalClassName())
                .commitAllowingStateLoss();
    }

    /**
     * A stored value of 0 for the notification preference sends the user to the
     * notification-permission screen first; any other value goes to home. This activity finishes
     * in both cases.
     */
    private void navigateAfterSignIn() {
        if (PrefHelper.getInstance().readInt("enableNotification") == 0) {
            NotificationPermissionActivity.start(this);
        } else {
            HomeActivity.start(this);
        }
        finish();
    }

    /**
     * The flags clear any existing task so sign-in becomes its root. When the app was in the
     * background, the caller's task is moved back first so the new start does not come forward.
     * The final moveTaskToBack(false) acts only if the caller is the root of its task.
     */
    public static void launch(@NonNull Activity activity,
                              boolean isSessionTimeout, boolean wasAppInBackground) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra(INTENT_EXTRA_IS_SESSION_TIMEOUT, isSessionTimeout);
        intent.putExtra(INTENT_EXTRA_WAS_IN_BACKGROUND, wasAppInBackground);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (wasAppInBackground) {
            activity.moveTaskToBack(true);
            activity.startActivity(intent);
            activity.moveTaskToBack(false);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void showPasswordPrompt() {
        signInFragment.showKeyboard();
    }

    @Override
    public void clearCredentials() {
        signInFragment.clearCredentials();
    }


    @Override
    public void hideProgress() {
        if (signInFragment != null) {
            signInFragment.hideProgress();
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showBanner(errorMessage);
    }

    /**
     * A connected session only gets the floating button while the overlay permission holds;
     * otherwise the session is ended and the permission is asked for again.
     */
    @Override
    public void onSessionConnected() {
        if (canDrawOverlays()) {
            startFloatingButton();
        } else {
            handleMissingOverlayPermission();
        }
    }

    @Override
    public void showNotEnrolled() {
        FingerprintHelper.updateStatus(1);
    }

    /**
     * Does nothing once the activity is finishing or destroyed. Otherwise it hides the keyboard
     * and clears other dialogs before adding the non-cancelable fingerprint dialog.
     */
    @Override
    public void showFingerprintDialog(FingerprintManager.CryptoObject cryptoObject,
                                      FingerprintListener fingerprintListener,
                                      FingerprintDialogFragment.Mode mode) {
        UiUtils.hideKeyboard(this);
        if (!isFinishing() && !isDestroyed()) {
            dismissDialogs();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FingerprintDialogFragment fingerprintFragment = new FingerprintDialogFragment();
            fingerprintFragment.setCryptoObject(cryptoObject);
            fingerprintFragment.setMode(mode);
            fingerprintFragment.setListener(fingerprintListener);
            fingerprintFragment.setCancelable(false);
            transaction.add(fingerprintFragment, getLocalClassName()).commitAllowingStateLoss();
        }
    }

    @Override
    public void showNoSensor() {
        FingerprintHelper.updateStatus(3);
        eulaRequired = false;
    }

    /**
     * Remote support starts right away only when all permissions are already granted; otherwise it
     * resumes from onRequestPermissionsResult.
     */
    @Override
    public void onRemoteSupportChanged() {
        if (requestRuntimePermissions()) {
            startRemoteSupport();
        }
    }

    @Override
    public void onConnected(boolean isRefresh) {
        // Every (re)connection repeats the version check unless the force-update dialog already
        // exists; the presenter is null after onDestroy.
        super.onConnected(isRefresh);
        if (updatePresenter != null
                && getSupportFragmentManager().findFragmentByTag(FORCE_UPDATE_TAG) == null) {
            updatePresenter.checkVersion();
        }
    }

    @Override
    public void onVersionChecked(boolean forceUpdate, String playStoreLink) {
        if (forceUpdate && isValidUrl(playStoreLink)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(FORCE_UPDATE_TAG) != null) {
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ActionDialogFragment actionDialogFragment = ActionDialogFragment.newInstanceWithPhone(
                    getString(R.string.title_force_update),
                    getString(R.string.msg_force_update),
                    getString(R.string.contact_number),
                    getString(R.string.update_btn),
                    null);

            actionDialogFragment.setOnButtonClickListener(which ->
                    onForceUpdateChoice(playStoreLink, which)
            );
            actionDialogFragment.setCancelable(false);

            transaction.add(actionDialogFragment, FORCE_UPDATE_TAG)
                    .commitAllowingStateLoss();
        } else {
            signInFragment.setSignInEnabled(true);
            signInFragment.updateFingerprintIcon();
            loginPresenter.checkSession();
        }
    }

    @Override
    public void onRepConnected() {
        handleMissingOverlayPermission();
    }

    @Override
    public void onRepDisconnected() {

    }

    @Override
    public void onSessionEnded() {
        ((ProviderHubApplication) getApplication()).stopLantarexService();
    }

    /**
     * A declined EULA still stores the credentials as aliases before the EULA screen opens; an
     * accepted one goes through the fingerprint sign-in branch.
     */
    public void handleEulaResult(boolean accepted, @NonNull String encryptedUsername,
                                 @NonNull String encryptedPassword) {
        if (accepted) {
            authenticateWithFingerprint(encryptedUsername, encryptedPassword);
        } else {
            FingerprintHelper.saveAliases(encryptedUsername, encryptedPassword);
            EulaActivity.start(this, false);
        }
    }

    /**
     * Before fingerprint sign-in has been completed in this activity, it signs in again with the
     * stored encrypted aliases; after that, it navigates onward.
     */
    @Override
    public void showFingerprintSetup() {
        UiUtils.hideKeyboard(this);
        if (isFingerprintAuthDone) {
            navigateAfterSignIn();
        } else {
            // Sign in with the stored credentials
            KeystoreAliasPair aliases = FingerprintHelper.getEncryptedAliasInfo();
            signInFragment.submitCredentials(aliases.getFirstAlias(),
                    aliases.getSecondAlias());
        }
    }

    @Override
    public void showCancelled() {
        // no op
    }

    @Override
    public void showError(String errorMessage) {
        super.showError(errorMessage);
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return false;
    }

    @Override
    public void showProgress() {
        if (signInFragment != null) {
            signInFragment.showProgress();
        }
    }

    @Override
    public void onSessionDisconnected() {
        super.onSessionDisconnected();
    }

    /**
     * Code 0 reads the eula_status flag and, when accepted and the sign-in fragment is in the
     * container, swaps in the held fragment instance again. Code 125 retries remote support after
     * the overlay settings screen. Code 124 hands a successful result and its data to the
     * manager's session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean isEulaAccepted = data.getBooleanExtra("eula_status", false);
                    if (isEulaAccepted && !isFinishing()) {
                        final Fragment fragment = getSupportFragmentManager()
                                .findFragmentById(R.id.fragment_container);
                        if (fragment instanceof SignInFragment) {
                            replaceFragmentSimple(signInFragment, SignInFragment.TAG);
                        }
                    }
                }
                break;

            case 125:
                startRemoteSupport();
                break;

            case 124:
                if (resultCode == Activity.RESULT_OK) {
                    RemoteSupportManager manager = (RemoteSupportManager) remoteSession;
                    manager.getSession().grantScraperPermission(resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends remote support and detaches this activity from the controller before leaving, so the
     * controller does not keep a reference to a finished screen.
     */
    @Override
    public void onBackPressed() {
        endRemoteSession();

        if (remoteSession != null) {
            remoteSession.attachActivity(null);
            remoteSession = null;
        }
        super.onBackPressed();
    }

    /**
     * The presenters are created before the layout and fragment exist, and they touch the fragment
     * only through later callbacks. A session-timeout launch writes the fingerprint session value
     * and shows the session-ended dialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initUpdatePresenter();
        initSignInPresenter();
        setContentView(R.layout.activity_signin);
        this.signInFragment = createSignInFragment();
        addFragmentWithBackStack(signInFragment, SignInFragment.TAG, false);
        eulaRequired = FingerprintPresenter.newInstance(this).checkHardwareSupport();
        if (isSessionTimeout) {
            PrefHelper.getInstance().writeInt("fingerprint_session", 4);
            showSessionEndedDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePresenters();
    }

    /**
     * Because launch uses single-top flags, a reused instance receives new extras here. They are
     * saved to the app session only when the checked URL key is present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.equals("serviceNowUrl")) {
                    AppSession.getInstance().setSavedState(extras);
                    break;
                }
            }
        }
    }

    /**
     * With no denials, remote support starts. Otherwise a denial that can still show a rationale
     * takes priority. For example, contacts denied with a rationale available and phone denied
     * permanently shows the rationale dialog; only when every denial is permanent does the
     * settings dialog appear.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 126) {
            HashMap<String, Integer> denied = new HashMap<>();
            int deniedCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }

            if (deniedCount == 0) {
                startRemoteSupport();
            } else {
                int shouldShowRationale = 0;
                int permanentDeny = 0;

                for (Map.Entry<String, Integer> entry : denied.entrySet()) {
                    if (shouldShowRequestPermissionRationale(entry.getKey())) {
                        shouldShowRationale++;
                    } else {
                        permanentDeny++;
                    }
                }

                if (shouldShowRationale > 0) {
                    showPermissionRationaleDialog();
                } else if (permanentDeny > 0) {
                    showPermissionDeniedDialog();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The app version is set before each check, and the check is skipped while the force-update
     * dialog is showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (updatePresenter != null) {
            updatePresenter.setAppVersion("1.16.0");
            if (getSupportFragmentManager().findFragmentByTag(FORCE_UPDATE_TAG) == null) {
                updatePresenter.checkVersion();
            }
        }
    }
}
