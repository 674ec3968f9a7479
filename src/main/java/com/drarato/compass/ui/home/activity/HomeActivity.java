/*
 * Hosts the home screen: a bottom navigation bar swaps a dashboard and patient-list fragments into
 * one container, and the activity also drives the remote support session. Remote support follows a
 * fixed chain: runtime contacts and phone permissions through requestMissingPermissions, then the
 * draw-over-apps check in hasOverlayPermission, then startRemoteSessionIfAllowed starts the app
 * service and the session. Each failed step shows a non-cancelable ActionDialogFragment whose
 * buttons lead to system settings or a new request, so results come back through onActivityResult
 * or onRequestPermissionsResult. The fields remoteSession, currentFragment and currentFragmentTag
 * are shared across these paths, and only showFragment sets the tag.
 */
package com.drarato.compass.ui.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarato.compass.R;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.remotesupport.RemoteSupportController;
import com.drarato.compass.application.remotesupport.RemoteSupportListener;
import com.drarato.compass.application.remotesupport.RemoteSupportManager;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.UiUtils;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.BaseToolbarActivity;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.ui.dashboard.DashboardFragment;
import com.drarato.compass.ui.home.ShiftSelectionCallback;
import com.drarato.compass.ui.home.ToggleCallback;
import com.drarato.compass.ui.appinfo.dialog.PatientListFragment;
import com.drarato.compass.ui.home.settings.SettingsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseToolbarActivity implements ShiftSelectionCallback, RemoteSupportListener, ToggleCallback {
    private static final String TAG = HomeActivity.class.getName();
    /**
     * Request codes routed through onActivityResult and onRequestPermissionsResult; they must stay
     * distinct so each result reaches its own branch.
     */
    private static final int RESULT_CAPTURE_IMAGE = 124;
    private static final int REQUEST_OVERLAY_PERMISSION_CODE = 125;
    private static final int REQUEST_RUNTIME_PERMISSION_CODE = 126;
    private static final int REQUEST_CHANGE_SETTINGS = 200;
    /**
     * Runtime permissions the remote session needs; requestMissingPermissions asks only for those
     * not yet granted.
     */
    private String[] permissions = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE};
    /**
     * Created lazily by startRemoteSessionIfAllowed; null until then, which
     * isRemoteSessionConnected and endRemoteSession both handle.
     */
    private RemoteSupportController remoteSession;
    private BottomNavigationView bottomNavigationView;
    private BaseFragment currentFragment;
    /**
     * Null before the first showFragment, so the dashboard shown in onCreate always passes the
     * duplicate check.
     */
    private String currentFragmentTag;

    /**
     * The clearing flags plus finishAffinity finish the caller and the same-affinity activities
     * below it, so Back from this screen cannot return to the screens that launched it.
     */
    public static void start(@NonNull Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    /**
     * Same launch as start, but adds both usernames as extras that onCreate passes to the
     * fingerprint dialog message.
     */
    public static void startWithUsernames(@NonNull Activity activity, String oldUsername, String newUsername) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("old_username", oldUsername);
        intent.putExtra("new_username", newUsername);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    @Override
    public void onSessionConnected() {
        // With overlay permission the floating button starts; without it ensureOverlayPermission
        // ends the session and asks the user to allow drawing over other apps.
        if (hasOverlayPermission()) {
            startFloatingButton();
        } else {
            ensureOverlayPermission();
        }
    }

    @Override
    public void onRemoteSupportChanged() {
        // requestMissingPermissions returns false after launching the system request; the session
        // then starts from onRequestPermissionsResult once every permission comes back granted.
        if (requestMissingPermissions()) {
            startRemoteSessionIfAllowed();
        }
    }

    public void onConnectionStateChanged(boolean on) {
        // The current fragment is told on every connectivity change, but the restored banner
        // appears only when the connection comes back.
        if (currentFragment != null) {
            currentFragment.onTimeout();
        }
        if (on) {
            NotificationBanner.Builder bannerBuilder = new NotificationBanner.Builder();
            bannerBuilder.setMessage(getString(R.string.connection_has_been_restored_message));
            bannerBuilder.setBackgroundColorRes(R.color.transplant_status_on_list);

            bannerBuilder.setDuration(0);
            showPeekBar(bannerBuilder);
        }
    }

    public void onOverlayPermissionDenied() {
        ensureOverlayPermission();
    }

    @Override
    public void onSessionEnded() {
        // Stops the app service that startRemoteSessionIfAllowed started.
        ProviderHubApplication providerHubApplication = (ProviderHubApplication) getApplication();
        providerHubApplication.stopLantarexService();
    }


    public void onSessionClosed() {

    }

    @Override
    public void showError(String title) {
        super.showError(title);
    }

    public void showUnsignedNotes(String site) {
        showFragment(createUnsignedNotesFragment(site), "PatientsListFragment", getString(R.string.patients_toolbar_title));
        // If the navigation listener fires for this selection, showFragment finds the patients tag
        // already current and keeps the filtered list just shown.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_patients);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unknown request codes are ignored after the base class has seen them.
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    ((RemoteSupportManager) remoteSession).getSession().grantScraperPermission(resultCode, data);
                }
                break;
            case REQUEST_OVERLAY_PERMISSION_CODE:
                // Runs whatever the settings screen returned, because startRemoteSessionIfAllowed
                // rechecks the overlay permission itself and shows the dialog again if it is still
                // missing.
                startRemoteSessionIfAllowed();
                break;
            case REQUEST_CHANGE_SETTINGS:
                if (resultCode == RESULT_OK) {
                    UiUtils.hideKeyboard(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The session is ended before the dialog appears, so no session stays up without permission to
     * draw its overlay.
     */
    private void ensureOverlayPermission() {
        if (!hasOverlayPermission()) {
            endRemoteSession();
            showOverlayPermissionDialog();
        }
    }

    /**
     * Checks if remote session has necessary permissions, and requests not granted.
     */
    private boolean requestMissingPermissions() {
        // Example: with READ_CONTACTS granted and CALL_PHONE not, only CALL_PHONE is requested and
        // the method returns false; with both granted it requests nothing and returns true.
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int res = ContextCompat.checkSelfPermission(this, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[0]), REQUEST_RUNTIME_PERMISSION_CODE);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both extras are null unless the activity was launched through startWithUsernames.
        String oldUsername = getIntent().getStringExtra("old_username");
        String newUsername = getIntent().getStringExtra("new_username");


        setupBottomNavigation();

        if (FingerprintHelper.isFingerprintActive()) {
            showFingerprintDialog(oldUsername, newUsername);
        }

        AppSession.getInstance().setFirstLaunch(true);

        AppSession.getInstance().setNotificationsEnabled(false);

        // Initialize and add the fragment
        currentFragment = createDashboardFragment();
        // First showFragment call; with the tag still null it always replaces, and it registers
        // this activity as the dashboard's shift filter listener.
        showFragment(currentFragment, "DashboardFragment", null);

        Bundle savedState = AppSession.getInstance().getSavedState();

        if (savedState != null) {
            // Only the "serviceNowUrl" key acts; other saved keys are ignored here.
            for (String key : savedState.keySet()) {
                if (key.equals("serviceNowUrl")) {
                    // open the ServiceNow url
                    ProviderHubApplication providerHubApplication = (ProviderHubApplication) getApplication();
                    providerHubApplication.openServiceHub(this, savedState.getString(key));
                }
            }
        }
    }

    private DashboardFragment createDashboardFragment() {
        // Each dashboard gets this activity as its remote support listener, so its requests reach
        // onRemoteSupportChanged.
        DashboardFragment dashboardFragment = DashboardFragment.newInstance();
        dashboardFragment.setRemoteSupportListener(this);
        dashboardFragment.setBannerPresenter(this);
        return dashboardFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes go straight to the base class at the end.
        if (requestCode == REQUEST_RUNTIME_PERMISSION_CODE) {
            Map<String, Integer> permissionMap = new HashMap<>();
            int permissionDenied = 0;

            // Collects only the denied entries; grantResults and permissions share indexes, and an
            // empty grantResults yields zero denials.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionMap.put(permissions[i], grantResults[i]);
                    ++permissionDenied;
                }
            }

            if (permissionDenied == 0) {
                startRemoteSessionIfAllowed();
            } else {
                int neverAskAgain = 0;
                int askRationale = 0;
                // shouldShowRequestPermissionRationale is false after a denial with "don't ask
                // again", so each denied permission lands in exactly one count. Example:
                // CALL_PHONE denied once and READ_CONTACTS denied permanently give askRationale 1
                // and neverAskAgain 1, and the grant dialog wins because it is checked first.
                for (Map.Entry<String, Integer> entry : permissionMap.entrySet()) {
                    if (shouldShowRequestPermissionRationale(entry.getKey())) {
                        ++askRationale;
                    } else {
                        ++neverAskAgain;
                    }
                }
                if (askRationale > 0) {
                    // show grant permissions dialog
                    showGrantPermissionDialog();
                } else if (neverAskAgain > 0) {
                    // show permission denied dialog
                    showPermissionDeniedDialog();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts remote session if there are no missing permissions
     */
    private void startRemoteSessionIfAllowed() {
        // The service is started on every call that passes the overlay check, even when the
        // session is already connected.
        if (hasOverlayPermission()) {
            ProviderHubApplication providerHubApplication = (ProviderHubApplication) getApplication();
            providerHubApplication.startLantarexService();

            if (remoteSession == null) remoteSession = getRemoteSupport();

            // A connected session is left alone so repeated triggers do not restart it; a new one
            // is started, given this activity as its view, then attached.
            if (!isRemoteSessionConnected()) {
                remoteSession.startSession();
                ((RemoteSupportManager) remoteSession).setView(this);
                remoteSession.attachActivity(this);
            }
        } else {
            // show overlay permission dialog
            showOverlayPermissionDialog();
        }
    }

    private boolean hasOverlayPermission() {
        int sdk = Build.VERSION.SDK_INT;
        // On API 27 and above the system answer is used as is; below it a false answer is
        // confirmed by adding and removing a zero-size overlay window, and any exception there
        // counts as no permission.
        if (sdk >= 27) return Settings.canDrawOverlays(this);
        if (Settings.canDrawOverlays(this)) return true;
        // Probe by adding and removing an overlay view
        try {
            final WindowManager mgr = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (mgr == null)
                return false; //getSystemService might return null
            View viewToAdd = new View(this);
            final int flagNotFocusable = 24;
            // TYPE_APPLICATION_OVERLAY is required from Android O; older releases use
            // TYPE_SYSTEM_ALERT.
            final int type = sdk >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, type, flagNotFocusable, PixelFormat.TRANSPARENT);
            viewToAdd.setLayoutParams(params);
            mgr.addView(viewToAdd, params);
            mgr.removeView(viewToAdd);
            return true;
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }
        return false;
    }

    private void setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.home_bottom_navigation_view);
        // Returning true from the handler marks the tapped tab as selected; false leaves the
        // selection unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener(this::onBottomNavItemSelected);
    }

    private boolean isRemoteSessionConnected() {
        // False when no controller exists yet, so callers need no null check.
        return remoteSession != null && remoteSession.isSessionConnected();
    }

    private void openOverlaySettings() {
        // Opens the system overlay-permission screen for this package; its return arrives under
        // REQUEST_OVERLAY_PERMISSION_CODE.
        String packageUri = "package:" + getPackageName();
        startActivityForResult(
                new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse(packageUri)),
                REQUEST_OVERLAY_PERMISSION_CODE);
    }

    private void endRemoteSession() {
        // Without a cached controller the shared RemoteSupportManager instance is ended instead;
        // onSessionEnded then stops the service in both cases.
        if (remoteSession != null) {
            remoteSession.endSession();
        } else {
            RemoteSupportManager.getInstance().endSession();
        }
        onSessionEnded();
    }

    private boolean onBottomNavItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bottom_nav_dashboard:
                // A fresh dashboard is built on each tap, but showFragment discards it when the
                // dashboard is already current.
                showFragment(createDashboardFragment(), "DashboardFragment", null);
                return true;
            case R.id.bottom_nav_patients:
                // This unfiltered list shares its tag with the filtered and unsigned-notes lists,
                // so none of them replaces another while one is current.
                showFragment(PatientListFragment.newInstance(), "PatientsListFragment", getString(R.string.patients_toolbar_title));
                return true;
            default:
                return false;
        }
    }

    private BaseFragment createFilteredPatientsFragment(ArrayList<String> locations, String schedule, String shifts) {
        PatientListFragment patientListFragment = PatientListFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("filter_locations_values", locations);
        arguments.putString("filter_schedule_values", schedule);
        arguments.putString("filter_shifts_values", shifts);
        patientListFragment.setArguments(arguments);

        return patientListFragment;
    }

    private BaseFragment createUnsignedNotesFragment(String site) {
        PatientListFragment patientListFragment = PatientListFragment.newInstance();

        Bundle arguments = new Bundle();
        arguments.putString("unsigned_notes_location", site);
        patientListFragment.setArguments(arguments);

        return patientListFragment;
    }

    @Override
    public void onShiftSelected(ArrayList<String> locations, String schedule, String shifts) {
        // The dashboard receives this activity as its shift filter listener in showFragment; the
        // chosen filter opens the patient list and highlights the patients tab.
        showFragment(createFilteredPatientsFragment(locations, schedule, shifts), "PatientsListFragment", getString(R.string.patients_toolbar_title));
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_patients);
    }

    @Override
    public void onSessionDisconnected() {
        super.onSessionDisconnected();
    }

    @Override
    public void onToggle(boolean checked) {
        // Enables or disables only the patients tab; the dashboard tab stays available.
        Menu menu = bottomNavigationView.getMenu();
        MenuItem patientsItem = menu.findItem(R.id.bottom_nav_patients);

        patientsItem.setEnabled(checked);
    }

    /**
     * Action 0 dismisses, logs the event, updates the fingerprint status and opens settings;
     * action 1 only dismisses; any other value leaves the dialog up.
     */
    private void handleFingerprintDialogAction(ActionDialogFragment f, int action) {
        switch (action) {
            case 0:
                f.dismissAllowingStateLoss();

                AnalyticsTracker.Companion.getInstance().logEvent("enable_fingerprint", "sign_in", "button", "goto_settings");
                FingerprintHelper.updateStatus(3);
                SettingsActivity.launch(HomeActivity.this);
                break;
            case 1:
                f.dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Action 0 opens the overlay settings screen, whose result re-enters through onActivityResult;
     * action 1 only dismisses.
     */
    private void handleOverlayDialogAction(ActionDialogFragment f, int action) {
        switch (action) {
            case 0:
                f.dismissAllowingStateLoss();
                openOverlaySettings();
                break;
            case 1:
                f.dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Action 0 opens the app's system settings page, where a permanently denied permission can
     * still be granted; action 1 only dismisses.
     */
    private void handlePermissionDeniedDialogAction(ActionDialogFragment f, int action) {
        switch (action) {
            case 0:
                f.dismissAllowingStateLoss();
                AndroidUtils.openAppSettings(HomeActivity.this);
                break;
            case 1:
                f.dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Action 0 asks again for whatever is still missing, looping back through
     * onRequestPermissionsResult; action 1 only dismisses.
     */
    private void handleGrantPermissionDialogAction(ActionDialogFragment f, int action) {
        switch (action) {
            case 0:
                f.dismissAllowingStateLoss();
                requestMissingPermissions();
                break;
            case 1:
                f.dismissAllowingStateLoss();
                break;
        }
    }

    /**
     * Show next fragment.
     *
     * @param fragment next fragment
     * @param tag      is used to check duplicate
     */
    private void showFragment(@NonNull Fragment fragment, String tag, String title) {
        // Example: tapping the dashboard tab while the dashboard is shown builds a new fragment,
        // but the tag matches, so nothing is replaced and currentFragment keeps the old one.
        if (!tag.equals(currentFragmentTag)) {
            if ("DashboardFragment".equals(tag)) {
                ((DashboardFragment) fragment).setShiftFilterListener(this);
            }
            replaceFragmentSimple(fragment, tag);
            currentFragment = (BaseFragment) fragment;
            currentFragmentTag = tag;
            updateToolbarTitle(title);
        }
    }

    private void updateToolbarTitle(String title) {
        // Null or empty titles hide the toolbar; the dashboard is shown with a null title.
        if (TextUtils.isEmpty(title)) {
            hideToolbar();
        } else {
            setToolbarTitle(title);
            showToolbar();
        }
    }

    /**
     * Show fingerprint dialog.
     *
     * @param oldUsername Old user.
     * @param newUsername New user.
     */
    private void showFingerprintDialog(String oldUsername, String newUsername) {
        // The usernames come from the launch extras and are both null when the activity was
        // started through start.
        String message = FingerprintHelper.buildWrongUsernameMessage(this, oldUsername, newUsername);

        //noinspection ConstantConditions
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every dialog here uses the ActionDialogFragment tag, so an open one is removed first and
        // only one dialog is up at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ActionDialogFragment fragment =
                ActionDialogFragment.newInstanceWithPriority(getString(R.string.enable_fingerprint_id),
                        message,
                        getString(R.string.fingerprint_settings),
                        getString(R.string.cancel),
                        true);

        fragment.setOnButtonClickListener(action -> {
            handleFingerprintDialogAction(fragment, action);
        });

        // Not cancelable, so the dialog closes only through a button handled in
        // handleFingerprintDialogAction.
        fragment.setCancelable(false);

        fragment.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    /**
     * Shows an alert dialog when the user has never allowed the "Display over other apps" permission.
     */
    private void showOverlayPermissionDialog() {

        //noinspection ConstantConditions
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ActionDialogFragment fragment =
                ActionDialogFragment.newInstanceWithPriority(null,
                        getString(R.string.remote_support_overlay_permission_explanation),
                        getString(R.string.settings),
                        getString(R.string.cancel),
                        true);

        fragment.setOnButtonClickListener(action -> {
            handleOverlayDialogAction(fragment, action);
        });

        fragment.setCancelable(false);

        fragment.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    /**
     * Shows an alert dialog when the user has denied the required permissions during the last attempt and has checked "Never ask again".
     */
    private void showPermissionDeniedDialog() {

        //noinspection ConstantConditions
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Reached only when every denied permission was denied permanently, as counted in
        // onRequestPermissionsResult.
        ActionDialogFragment fragment =
                ActionDialogFragment.newInstanceWithPriority(null,
                        getString(R.string.remote_support_permission_denied_explanation),
                        getString(R.string.settings),
                        getString(R.string.cancel),
                        true);

        fragment.setOnButtonClickListener(action -> {
            handlePermissionDeniedDialogAction(fragment, action);
        });

        fragment.setCancelable(false);

        fragment.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    /**
     * Shows an alert dialog asking the user to grant the required permissions.
     */
    private void showGrantPermissionDialog() {

        //noinspection ConstantConditions
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Reached when at least one denied permission can still be requested with a rationale.
        ActionDialogFragment fragment =
                ActionDialogFragment.newInstanceWithPriority(null,
                        getString(R.string.remote_support_permission_explanation),
                        getString(R.string.grant_permissions),
                        getString(R.string.cancel),
                        true);

        fragment.setOnButtonClickListener(action -> {
            handleGrantPermissionDialogAction(fragment, action);
        });

        fragment.setCancelable(false);

        fragment.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }
}
