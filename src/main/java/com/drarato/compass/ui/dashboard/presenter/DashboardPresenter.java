/*
 * Drives the dashboard screen by running the locations, notification-banner, physician-info,
 * shifts and what's-new requests, and sending each result to the HomeView and AppSession. Each
 * request is subscribed through a scheduler transformer and added to the inherited disposables.
 * Its path string is queued on subscribe, removed on success and passed to handleError on failure.
 * Feature and permission lists are read once in the constructor to decide which sections the
 * public accessors report as enabled. A successful locations load can chain a banner reload. The
 * start and end date strings, defaulting to the previous month, feed the summary report download.
 */
package com.drarato.compass.ui.dashboard.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.application.featureflags.FeatureFlag;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.application.pushnotifications.PushNotificationsManager;
import com.drarato.compass.application.pushnotifications.RegistrationCallback;
import com.drarato.compass.application.session.LogoutHelper;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.dashboard.pushprefs.PushPromptTracker;
import com.drarato.compass.ui.dashboard.requests.DashboardShiftsRequest;
import com.drarato.compass.ui.dashboard.requests.DismissBannerUseCase;
import com.drarato.compass.ui.dashboard.requests.NotificationBannersUseCase;
import com.drarato.compass.ui.dashboard.requests.PhysicianInfoRequest;
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase;
import com.drarato.compass.ui.dashboard.requests.WhatsNewAcknowledgedUseCase;
import com.drarato.compass.ui.home.HomeView;
import com.drarato.compass.ui.home.ResultCallback;
import com.drarato.compass.ui.data.loaders.PatientsListLoader;
import com.drarato.compass.ui.home.patients.presenter.LocationFilterItem;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.request.DismissBannerRequest;
import com.drarato.compass.network.response.dashboard.DashboardShiftsResponse;
import com.drarato.compass.network.response.dashboard.PhysicianInfoResponse;
import com.drarato.compass.network.response.dashboard.PhysicianInfoReturnObject;
import com.drarato.compass.network.response.locations.LocationsResponse;
import com.drarato.compass.network.response.locations.LocationsReturnObject;
import com.drarato.compass.network.response.notificationbanner.NotificationBannerResponse;
import com.drarato.compass.network.response.onboarding.WhatsNewAcknowledgedResponse;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.CommonUtils;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.PrefHelper;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DashboardPresenter extends RequestPresenter implements RequestPresenter.Listener, RegistrationCallback {

    private static final String TAG = "com.drarato.compass.ui.v.a.g.t";
    private final PreselectedLocationUseCase preselectedLocationUseCase;
    private final NotificationBannersUseCase notificationBannersUseCase;
    private final DashboardShiftsRequest dashboardShiftsRequest;
    private final DismissBannerUseCase dismissBannerUseCase;
    private final PatientsListLoader patientsListLoader;
    private final PhysicianInfoRequest physicianInfoRequest;
    private final WhatsNewAcknowledgedUseCase whatsNewAcknowledgedUseCase;
    private final HomeView view;
    private final PushPromptTracker pushPromptTracker;
    private final LogoutHelper logoutHelper;
    private final Activity activity;
    private final AppSession appSession;
    private final PushNotificationsManager pushNotificationsManager;
    /**
     * Set only when a location response contains a selected entry.
     */
    private String locationName;
    /**
     * Stays null until a location response has a selected entry or setSelectedLocation is called,
     * so callers of getSelectedLocation must handle null.
     */
    private LocationFilterItem selectedLocation = null;
    /**
     * Null until a physician-info response arrives; the badge check treats null as no badge.
     */
    private Integer incompleteNotesCount;
    @Nullable
    private Integer pendingPrescriptionCount;
    /**
     * All five flags default to false and are set only in loadFeatureFlags; the four
     * permission-based ones stay false when either session list is null.
     */
    private boolean notesEnabled;
    private boolean prescriptionsEnabled;
    private boolean shiftsEnabled;
    private boolean bannersEnabled;
    private String endDate;
    /**
     * Holds the keys "year", "month" and "day" from Calendar, so the month is zero-based: a date
     * in February stores month 1.
     */
    private final HashMap<String, Integer> startDateParts = new HashMap<>();
    private final HashMap<String, Integer> endDateParts = new HashMap<>();
    /**
     * Kept as formatted strings in the YEAR_MONTH_DATE pattern; setStartDate and setEndDate
     * replace only the string, so the parts maps keep their constructor values.
     */
    private String startDate;
    private boolean documentSummaryEnabled;

    public DashboardPresenter(Activity activity,
                              PreselectedLocationUseCase preselectedLocationUseCase,
                              NotificationBannersUseCase notificationBannersUseCase,
                              DashboardShiftsRequest dashboardShiftsRequest,
                              PhysicianInfoRequest physicianInfoRequest,
                              DismissBannerUseCase dismissBannerUseCase,
                              PatientsListLoader patientsListLoader,
                              WhatsNewAcknowledgedUseCase whatsNewAcknowledgedUseCase,
                              HomeView view,
                              PageTracker pageTracker,
                              SchedulerTransformers schedulerTransformers,
                              AppSession appSession,
                              LogoutHelper logoutHelper,
                              PushNotificationsManager pushNotificationsManager,
                              PushPromptTracker pushPromptTracker) {
        super(activity, pageTracker, schedulerTransformers);
        this.view = view;
        this.appSession = appSession;
        this.preselectedLocationUseCase = preselectedLocationUseCase;
        this.notificationBannersUseCase = notificationBannersUseCase;
        this.dashboardShiftsRequest = dashboardShiftsRequest;
        this.physicianInfoRequest = physicianInfoRequest;
        this.dismissBannerUseCase = dismissBannerUseCase;
        this.patientsListLoader = patientsListLoader;
        this.whatsNewAcknowledgedUseCase = whatsNewAcknowledgedUseCase;
        // These transformers are assigned to inherited fields, which the load methods compose into
        // their chains.
        this.observableTransformer = schedulerTransformers.applyObservableSchedulers();
        this.singleTransformer = schedulerTransformers.applySingleSchedulers();
        this.logoutHelper = logoutHelper;
        this.activity = activity;
        this.pushNotificationsManager = pushNotificationsManager;
        this.pushPromptTracker = pushPromptTracker;

        // Flags are computed only here, so later changes to the session's features or permissions
        // are not seen by this presenter.
        loadFeatureFlags();
        String defaultStartDate = DateUtils.formatPreviousMonthStart(DateUtils.DatePattern.YEAR_MONTH_DATE.toString());
        String defaultEndDate = DateUtils.formatPreviousMonthEnd(DateUtils.DatePattern.YEAR_MONTH_DATE.toString());
        // Each default string is parsed back into calendar fields, so the parts maps and the
        // strings start from the same day.
        populateDateParts(startDateParts, defaultStartDate);
        populateDateParts(endDateParts, defaultEndDate);
        this.startDate = defaultStartDate;
        this.endDate = defaultEndDate;
    }

    /**
     * Returns the first entry whose isSelected is true, or null for an empty list or no selection;
     * a null result makes onLocationsSuccess show the plain location list.
     */
    private LocationsReturnObject findSelectedLocation(List<LocationsReturnObject> list) {
        for (LocationsReturnObject locationInfo : list) {
            if (locationInfo.isSelected()) {
                return locationInfo;
            }
        }
        return null;
    }

    /**
     * Example: with features [3, 5] and permissions [2, 4], shifts is true, prescriptions is false
     * because permission 3 is missing, banners is false, and notes is true only if the
     * UNSIGNED_NOTES flag is on.
     */
    private void loadFeatureFlags() {
        ArrayList<Integer> featureList = appSession.getFeatures();
        ArrayList<Integer> services = appSession.getTokenPermissions();

        if (featureList != null && services != null) {
            this.shiftsEnabled = featureList.contains(3) &&
                    services.contains(2);
            this.prescriptionsEnabled = featureList.contains(5) &&
                    services.contains(3);
            this.bannersEnabled = services.contains(1);
            this.notesEnabled = services.contains(4) && FeatureFlags.isFeatureEnabled(FeatureFlag.UNSIGNED_NOTES.getKey());
        }
        // Read outside the null check, so the document summary flag is set even when the session
        // lists are missing.
        this.documentSummaryEnabled = FeatureFlags.isFeatureEnabled(FeatureFlag.DOCUMENT_SUMMARY_REPORT.getKey());
    }

    /**
     * Only a RetrofitException produces a user-facing message; every throwable is logged.
     */
    private void handleRequestError(Throwable t) {
        if (t instanceof RetrofitException) {
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) t));
        }
        Logger.info(TAG, t.toString());
    }

    /**
     * The result is sent as the third banner request parameter.
     */
    private String getDebugFlag() {
        return AndroidUtils.isDebuggable() ? "1" : "0";
    }

    /**
     * Dismissal uses no request-queue path, so an error is only logged and, for a
     * RetrofitException, shown.
     */
    private void handleDismissError(Throwable e) throws Throwable {
        Logger.info(TAG, e.getMessage());
        if (e instanceof RetrofitException) {
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) e));
        }
    }

    /**
     * Each request path string is shared by addToRequestQueue, removeFromRequestQueue and handleError. They must
     * stay identical for pending requests to be cleared.
     */
    private void onNotificationBannersRequested(Object obj) throws Throwable {
        // The progress shown here is hidden by the doOnTerminate in loadNotificationBanners on
        // success or error.
        view.showProgress();
        addToRequestQueue("application/notificationbanners");
    }

    /**
     * When skipAcknowledged is true, as in the reload from onLocationsSuccess, banners already
     * acknowledged are not shown; when false, every banner in the response is shown.
     */
    private void onNotificationBannersSuccess(boolean skipAcknowledged, Object obj) throws Throwable {
        removeFromRequestQueue("application/notificationbanners");
        if (obj != null) {
            List<NotificationBannerResponse.ReturnObject> result = ((NotificationBannerResponse) obj).getReturnObject();
            if (!AndroidUtils.isNullOrEmpty(result)) {
                for (NotificationBannerResponse.ReturnObject banner : result) {
                    // These two calls sit inside the loop, so an empty banner list leaves
                    // bannersLoaded and loading untouched on this path.
                    appSession.setBannersLoaded(true);
                    view.setLoading(true);
                    if (!skipAcknowledged || !banner.getAcknowledged()) {
                        view.showNotificationBanner("dashboard", banner);
                    }
                }
            }
            // Cleared for any non-null response, including an empty list, so the next location
            // success does not reload banners again.
            appSession.setBannersRefreshRequired(false);
            // Visibility follows whether the response list is non-empty, not how many banners
            // passed the acknowledged filter.
            view.setBannerVisible(!AndroidUtils.isNullOrEmpty(result));
        }
    }

    /**
     * Like a non-empty success, an error marks banners as loaded and sets loading, then hands the
     * path to handleError.
     */
    private void onNotificationBannersError(Object obj) throws Throwable {
        Throwable th = (Throwable) obj;
        handleRequestError(th);
        appSession.setBannersLoaded(true);
        view.setLoading(true);
        handleError("application/notificationbanners", th);
    }

    private void onPhysicianInfoRequested(Object obj) throws Throwable {
        // The button is enabled while the request runs and disabled again by
        // onPhysicianInfoFinished.
        view.setButtonEnabled(true);
        addToRequestQueue("dashboard/physicianinfo");
    }

    /**
     * Called through doOnTerminate, so it runs after either success or error, but not when the
     * subscription is disposed.
     */
    private void onPhysicianInfoFinished() throws Throwable {
        view.setButtonEnabled(false);
    }

    private void onPhysicianInfoSuccess(Object obj) throws Throwable {
        removeFromRequestQueue("dashboard/physicianinfo");
        if (obj != null) {
            PhysicianInfoReturnObject result = ((PhysicianInfoResponse) obj).getReturnObject();
            if (result != null) {
                // Both counts are cached for shouldShowNotesBadge and hasPrescriptions; a null
                // return object leaves the previous counts in place.
                pendingPrescriptionCount = result.getPendingPDSupplyPrescriptionsCount();
                incompleteNotesCount = result.getIncompleteNotesCount();
                view.showPhysicianInfo(result);
            }
        }
    }

    private void onPhysicianInfoError(Object obj) throws Throwable {
        Throwable th = (Throwable) obj;
        handleRequestError(th);
        handleError("dashboard/physicianinfo", th);
    }

    private void onLocationsRequested(Object obj) throws Throwable {
        view.showProgress();
        // Refreshing is turned off when the request starts and back on only after a selected
        // location is applied in onLocationsSuccess.
        view.setRefreshing(false);
        addToRequestQueue("usersetting/locations/{providerMasterID}");
    }

    /**
     * With no selected entry, the full list is shown for the user to pick from. Otherwise, the
     * selection is stored in the presenter and session, the session applies that location's
     * permissions, and banners reload if the session asks for a refresh. Progress is hidden only
     * when the list is non-null, since loadLocations has no terminate hook.
     */
    private void onLocationsSuccess(Object obj) throws Throwable {
        removeFromRequestQueue("usersetting/locations/{providerMasterID}");
        if (obj != null) {
            List<LocationsReturnObject> result = ((LocationsResponse) obj).getReturnObject();

            if (result != null) {
                view.hideProgress();
                LocationsReturnObject locationInfo = findSelectedLocation(result);

                if (locationInfo == null) {
                    view.showLocations(result);
                } else {
                    this.locationName = locationInfo.getLocationName();
                    String clinicId = locationInfo.getClinicID();
                    // The selected item is built with the selected argument set to true and the
                    // response's favorite value.
                    setSelectedLocation(new LocationFilterItem(locationInfo.getId(), locationInfo.getClinicID(),
                            locationInfo.getLocationName(), true, locationInfo.isFavorite()));
                    appSession.setLocations(result);
                    appSession.applyLocationPermissions(locationInfo);
                    view.showLocationsWithSelection(result, locationName, clinicId);
                    view.setRefreshing(true);
                    if (appSession.isBannersRefreshRequired()) {
                        loadNotificationBanners(true);
                    }
                }
            }
        }
    }

    /**
     * Unlike the other error handlers, this one uses view.showError and does not log through
     * handleRequestError.
     */
    private void onLocationsError(Object obj) throws Throwable {
        view.hideProgress();
        if (obj instanceof RetrofitException) {
            view.showError(DataUtils.getErrorMessage((RetrofitException) obj));
        }
        handleError("usersetting/locations/{providerMasterID}", (Throwable) obj);
    }

    private void onShiftsRequested(Object obj) throws Throwable {
        view.showProgress();
        addToRequestQueue("dashboard/shifts/{locationID}");
    }

    private void onShiftsSuccess(Object obj) throws Throwable {
        removeFromRequestQueue("dashboard/shifts/{locationID}");
        if (obj != null) {
            DashboardShiftsResponse result = (DashboardShiftsResponse) obj;
            // The return object is passed to the view unchecked, so a null list reaches showShifts
            // as null.
            view.showShifts(result.getReturnObject());
        }
    }

    private void onShiftsError(Object obj) throws Throwable {
        Throwable th = (Throwable) obj;
        handleRequestError(th);
        handleError("dashboard/shifts/{locationID}", th);
    }

    private void onWhatsNewRequested(Object obj) throws Throwable {
        view.showProgress();
        addToRequestQueue("application/whatsnew/acknowledged");
    }

    private void onWhatsNewSuccess(Object obj) throws Throwable {
        removeFromRequestQueue("application/whatsnew/acknowledged");
        if (obj != null) {
            view.showWhatsNewAcknowledged(((WhatsNewAcknowledgedResponse) obj).getReturnObject());
        }
    }

    /**
     * The path is removed from the queue directly instead of going through handleError as the
     * other request errors do.
     */
    private void onWhatsNewError(Object obj) throws Throwable {
        if (obj instanceof RetrofitException) {
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) obj));
        }
        Logger.info(TAG, obj.toString());
        removeFromRequestQueue("application/whatsnew/acknowledged");
    }

    private void populateDateParts(HashMap<String, Integer> map, String dateStr) {
        // The date comes from DateUtils.parseDate, and Calendar.getInstance uses the device's
        // default time zone and locale.
        Date date = DateUtils.parseDate(dateStr, null);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        map.put("year", cal.get(Calendar.YEAR));
        map.put("month", cal.get(Calendar.MONTH));
        map.put("day", cal.get(Calendar.DATE));
    }

    @Nullable
    public LocationFilterItem getSelectedLocation() {
        return selectedLocation;
    }

    public boolean shouldShowNotesBadge() {
        // Zero counts qualify here (>= 0), while hasPrescriptions needs at least one: a count of 0
        // shows the notes badge but reports no prescriptions.
        return (notesEnabled && incompleteNotesCount != null && incompleteNotesCount >= 0);
    }

    public boolean hasPrescriptions() {
        return (prescriptionsEnabled && pendingPrescriptionCount != null && pendingPrescriptionCount > 0);
    }

    public boolean isShiftsEnabled() {
        return shiftsEnabled;
    }

    public boolean isBannersEnabled() {
        return bannersEnabled;
    }

    /**
     * Pending eRx are prescriptions, so the row follows the prescriptions feature.
     */
    public boolean isPendingErxVisible() {
        return prescriptionsEnabled;
    }

    /**
     * Unsigned orders belong to the shifts the provider covers, so the row follows that feature.
     */
    public boolean isUnsignedOrdersVisible() {
        return shiftsEnabled;
    }

    public void loadShifts(String locationId) {
        // When checkNetwork reports true, the method returns without building a request.
        if (checkNetwork(view)) {
            return;
        }
        // The values must be set on the shared request object before buildRequest, because the
        // request is built from them.
        dashboardShiftsRequest.setRequestValues(new DashboardShiftsRequest.DashboardShiftsValues(locationId));
        disposables.add(dashboardShiftsRequest.buildRequest()
                .compose(singleTransformer)
                .doOnSubscribe(this::onShiftsRequested)
                .doOnTerminate(view::hideProgress)
                .subscribe(this::onShiftsSuccess, this::onShiftsError));
    }

    /**
     * Only the presenter's copy changes; saveLocationSelection is what writes the location into
     * the session.
     */
    public void setSelectedLocation(@NonNull LocationFilterItem selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter the presenter's start
     * date parts.
     */
    public HashMap<String, Integer> getStartDateParts() {
        return startDateParts;
    }

    public void acknowledgeWhatsNew(String userId) {
        if (checkNetwork(view)) {
            return;
        }

        whatsNewAcknowledgedUseCase.setRequestValues(new WhatsNewAcknowledgedUseCase.WhatsNewAcknowledgedParams(userId));
        // doFinally also runs when the subscription is disposed, unlike the doOnTerminate used by
        // the other loads.
        disposables.add(whatsNewAcknowledgedUseCase.execute()
                .compose(observableTransformer)
                .doOnSubscribe(this::onWhatsNewRequested)
                .doFinally(view::hideProgress)
                .subscribe(this::onWhatsNewSuccess, this::onWhatsNewError));
    }


    /**
     * Clears the session, logs out through LogoutHelper with both flags false, writes the
     * fingerprint_session preference and clears the analytics user id, in that order.
     */
    @Override
    public void onComplete() {
        appSession.clear();
        logoutHelper.logout(activity, false, false);
        PrefHelper.getInstance().writeInt("fingerprint_session", 5);
        AnalyticsTracker.Companion.getInstance()
                .clearUserId();
    }

    /**
     * Only the locations path is retried. Paths for other requests fall through and are ignored.
     * The case string must match the one passed to addToRequestQueue and handleError.
     */
    @Override
    public void retryRequest(String path) {
        switch (path) {
            case "usersetting/locations/{providerMasterID}":
                loadLocations();
                break;
        }
    }

    /**
     * Reports the permission status at most once while the session's tracked flag stays set; the
     * provider id comes from AppSession.getInstance() rather than the injected session.
     */
    public void trackNotificationPermission() {
        if (!appSession.isNotificationPermissionTracked()) {
            String permissionStatus = AndroidUtils.notificationsEnabled(activity) ?
                    "enabled" :
                    "disabled";
            HashMap<String, String> data = new HashMap<>();
            data.put("providerId", String.valueOf(AppSession.getInstance().getUserId()));
            data.put("notificationStatus", permissionStatus);

            ProviderHubApplication.Companion.getAnalyticsLogger().trackEvent("notificationsPermissionStatus", data);
            appSession.setNotificationPermissionTracked(true);
        }
    }

    /**
     * Writes only to the session; selectedLocation in this presenter is not changed.
     */
    public void saveLocationSelection(String currentLocationId, Long referenceId) {
        appSession.setCurrentLocationId(currentLocationId);
        appSession.setReferenceId(referenceId);
    }

    public void unregisterPushToken() {
        // Passes this presenter as the RegistrationCallback for the unregister call.
        pushNotificationsManager.unregisterToken(this);
    }

    public void dismissBanner(NotificationBannerResponse.ReturnObject bannerData) {
        // Banners already acknowledged are not sent again.
        if (bannerData.getAcknowledged()) {
            return;
        }

        DismissBannerRequest request = new DismissBannerRequest.Builder()
                .notificationBannerId(bannerData.getId())
                .build();
        dismissBannerUseCase.setRequestValues(new DismissBannerUseCase.DismissBannerParams(request));

        // No network check, progress or queue path is used, and success is ignored; the schedulers
        // are set directly here instead of through a transformer.
        disposables.add(dismissBannerUseCase.execute()
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(() -> {}, this::handleDismissError));
    }

    public void checkPushPrompt() {
        boolean enabled = AndroidUtils.notificationsEnabled(activity);
        boolean isFeatureEnabled = FeatureFlags.isFeatureEnabled(FeatureFlag.PUSH_NOTIFICATIONS.getKey());
        boolean shouldDisplay = this.pushPromptTracker.shouldShowPrompt();
        // Example: with notifications off, the push flag on and the tracker allowing it, the empty
        // state is shown; if any of the three differs, showNoBanner is called.
        if (!enabled && isFeatureEnabled && shouldDisplay) {
            view.showEmptyState();
        } else {
            view.showNoBanner();
        }
    }

    public void downloadSummaryReport(ResultCallback resultCallback, Handler handler) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    201);
        }
        // Both the filename and the URL use the current startDate and endDate, which default to
        // the first and last day of the previous month. The URL has the form
        // <base>report/documentsummary/<startDate>/<endDate>; the system property compass.portal.url
        // replaces the base, e.g. for a portal on this machine.
        String filename = String.format(activity.getString(R.string.dashboard_summary_report_filename), startDate, endDate);
        String requestUrl = String.format("%s%s/%s/%s", System.getProperty("compass.portal.url", "https://portal.example/Services/api/"), "report/documentsummary", startDate, endDate);

        // The file is saved under the public Downloads directory; resultCallback and handler are
        // passed straight to CommonUtils.downloadFile.
        CommonUtils.downloadFile(resultCallback, handler, requestUrl, Environment.DIRECTORY_DOWNLOADS, filename);
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public HashMap<String, Integer> getEndDateParts() {
        return endDateParts;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * skipAcknowledged is captured by the success lambda and passed to
     * onNotificationBannersSuccess.
     */
    public void loadNotificationBanners(final boolean skipAcknowledged) {
        if (checkNetwork(view)) {
            return;
        }

        // Sends a platform name, a fixed version string and the debug flag from getDebugFlag as
        // banner parameters.
        notificationBannersUseCase.setRequestValues(new NotificationBannersUseCase.NotificationBannerParams("Android", "1.16.0", getDebugFlag()));
        disposables.add(notificationBannersUseCase.execute()
                .compose(observableTransformer)
                .doOnSubscribe(this::onNotificationBannersRequested)
                .doOnTerminate(view::hideProgress)
                .subscribe(result -> onNotificationBannersSuccess(skipAcknowledged, result), this::onNotificationBannersError));
    }

    public boolean isDocumentSummaryEnabled() {
        return documentSummaryEnabled;
    }

    public void loadPhysicianInfo() {
        if (checkNetwork(view)) {
            return;
        }

        // No request values are set here; the request is built directly.
        disposables.add(physicianInfoRequest.buildRequest()
                .compose(singleTransformer)
                .doOnSubscribe(this::onPhysicianInfoRequested)
                .doOnTerminate(this::onPhysicianInfoFinished)
                .subscribe(this::onPhysicianInfoSuccess, this::onPhysicianInfoError));
    }

    public void loadLocations() {
        if (checkNetwork(view)) {
            // With no network, refreshing is also turned off, since onLocationsRequested never
            // runs to do it.
            view.setRefreshing(false);
            return;
        }

        // The locations are requested for the session's current user id.
        preselectedLocationUseCase.setRequestValues(new PreselectedLocationUseCase.PreselectedLocationParams(appSession.getUserId()));
        disposables.add(preselectedLocationUseCase.execute()
                .compose(singleTransformer)
                .doOnSubscribe(this::onLocationsRequested)
                .subscribe(this::onLocationsSuccess, this::onLocationsError));
    }
}
