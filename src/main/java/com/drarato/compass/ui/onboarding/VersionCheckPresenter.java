/*
 * Asks the server for Android platform version rules and tells the view whether the running app is
 * below the required minimum, along with a store URL. checkVersion sends the request with a debug
 * flag. The first entry of the response's list is then compared part by part against the version
 * given to setAppVersion. Progress and the inherited request queue follow the same subscribe,
 * success and error steps as the other presenters, using the application/platformversions signal.
 * Failures still report a finished check to the view, with no forced update and no URL.
 */
package com.drarato.compass.ui.onboarding;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.checkversion.PlatformVersionResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.signin.contract.PlatformVersionView;
import com.drarato.compass.ui.signin.PlatformVersionTask;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.List;

public class VersionCheckPresenter extends RequestPresenter implements
        RequestPresenter.Listener{

    private static final String TAG = "com.drarato.compass.ui.x.d.q";
    @NonNull
    private final PlatformVersionView view;

    /**
     * Interactor for the request.
     */
    private PlatformVersionTask versionInteractor;

    /**
     * Current app version.
     */
    private String appVersion;

    /**
     * Constructor
     * @param context Context of calling app
     * @param view Platform view
     * @param interactor Request interactor
     */
    public VersionCheckPresenter(final Context context,
                                 @NonNull final PlatformVersionView view,
                                 final PlatformVersionTask interactor,
                                 PageTracker pageTracker,
                                 SchedulerTransformers schedulers) {
        super(context,pageTracker, schedulers);

        this.view = view;
        this.versionInteractor = interactor;
        // Composed into the request chain built in requestPlatformVersion.
        this.singleTransformer = config.applySingleSchedulers();
    }

    private void onPlatformVersionError(Object response) throws Throwable {
        boolean updateNeeded = false;
        String url = null;
        if (response instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) response);
            String errorMsg = DataUtils.getErrorMessage(((RetrofitException) response));
            view.showErrorMessage(errorMsg);
        } else {
            view.showErrorMessage(null);
        }
        // The view is told the check finished even on failure, with no forced update and a null
        // URL, after the error message is shown.
        view.onVersionChecked(updateNeeded, url);

        handleError("application/platformversions", (Throwable) response);

        view.hideProgress();
    }

    private void handlePlatformVersions(@NonNull PlatformVersionResponse response) {
        boolean forceUpdate = false;
        // Only the first entry of the list is used; any further entries are ignored.
        List<PlatformVersionResponse.ReturnObject> returnObject = response.getReturnObject();
        if (AndroidUtils.isNullOrEmpty(returnObject)) {
            Logger.info(TAG, "PlatformVersion response returnObject is empty.");
        } else {
            // check if update is required: min version from server against the app's
            forceUpdate = isUpdateRequired(returnObject.get(0).getMinVersion(), appVersion);
        }

        // An empty or null list gives false with a null URL; otherwise the first entry's store URL
        // is sent whether or not an update is forced.
        view.onVersionChecked(forceUpdate, AndroidUtils.isNullOrEmpty(returnObject) ?
                null : returnObject.get(0).getStoreURL());
    }

    private void requestPlatformVersion(){
        if (checkNetwork(view)) {
            return;
        }

        // The platform name is fixed to Android, and the flag is "1" for a debuggable build and
        // "0" otherwise.
        versionInteractor.setRequestValues(
                new PlatformVersionTask.PlatformVersionArgs(
                    "Android",
                    getPlatformFlag()
                )
        );
        disposables.add(versionInteractor.createObservable()
                .compose(singleTransformer)
                .doOnSubscribe(this::onPlatformVersionStart)
                .subscribe(this::onPlatformVersionSuccess, this::onPlatformVersionError));
    }

    private static int parseVersion(String version) {
        int val = 0;

        try {
            // Removing the dots gives a single number, so "2.3.1" becomes 231. Any non-numeric
            // part, or too many digits for an int, makes the parse fail and the result 0.
            val = Integer.parseInt(version.replace(".", ""));
        } catch (NumberFormatException e) {
            // version string is not numeric once the dots are removed
            CrashlyticsLogger.recordException(new Exception("Invalid version number format: "+version));
        }

        return val;
    }

    private String getPlatformFlag(){
        return AndroidUtils.isDebuggable() ? "1" : "0";
    }

    private void onPlatformVersionStart(Object param) throws Throwable {
        view.showProgress();
        addToRequestQueue("application/platformversions");
    }

    private void onPlatformVersionSuccess(Object response) throws Throwable {
        removeFromRequestQueue("application/platformversions");
        if (response != null) {
            handlePlatformVersions((PlatformVersionResponse) response);
        }
        view.hideProgress();
    }

    /**
     * isUpdateRequired reads this field when the response is handled, so it is expected to be set
     * before checkVersion.
     */
    public void setAppVersion(String appVersion){
        this.appVersion = appVersion;
    }

    public void checkVersion() {
        requestPlatformVersion();
    }

    /**
     * A 0 from parseVersion on either side means no update is forced. This covers the case where
     * parseVersion failed. Otherwise the parts compare one by one, so a minimum of 1.10 is above
     * 1.9.9.
     */
    private static boolean isUpdateRequired(String minVersion, String currentVersion) {
        if (parseVersion(minVersion) == 0 || parseVersion(currentVersion) == 0) {
            return false;
        }
        // Splits on literal dots; an empty part, such as the middle one in "1..2", counts as 0.
        String[] minParts = minVersion.split("\\.");
        String[] currentParts = currentVersion.split("\\.");
        // Missing parts count as 0, so a minimum of "2.0" against "2.0.0" compares 2=2, 0=0, 0=0
        // and returns false.
        for (int i = 0; i < Math.max(minParts.length, currentParts.length); i++) {
            int minPart = i < minParts.length && !minParts[i].isEmpty() ? Integer.parseInt(minParts[i]) : 0;
            int currentPart = i < currentParts.length && !currentParts[i].isEmpty() ? Integer.parseInt(currentParts[i]) : 0;
            if (minPart != currentPart) {
                // The first unequal part decides: a minimum of 3.4 against a current 3.12 stops at
                // 4 versus 12 and returns false.
                return minPart > currentPart;
            }
        }
        return false;
    }

    @Override
    public void retryRequest(String signal) {}
}
