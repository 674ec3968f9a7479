/*
 * Holds the selection map that FilterDialog's adapters edit, and sends requests that add or remove
 * a location favorite for the current user. Selections are an insertion-ordered map from ordinal
 * strings to labels. addFilter and removeSelection apply per-filter rules, in which the key "111"
 * clears the whole map. Each favorite call first sets its request values, then runs the request as
 * an RxJava Single kept in the inherited disposables, adding to and removing from the inherited
 * request queue as it starts, succeeds or fails. Retrofit errors are logged and shown through the
 * LocationsScreen passed in.
 */
package com.drarato.compass.ui.custom.filter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.dashboard.AddRemoveFavoriteLocationResponse;
import com.drarato.compass.network.response.provider.ProviderReturnObject;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.dashboard.requests.AddFavoriteRequest;
import com.drarato.compass.ui.dashboard.requests.RemoveFavoriteRequest;
import com.drarato.compass.ui.locations.view.LocationsScreen;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterPresenter extends RequestPresenter implements RequestPresenter.Listener {
    @Nullable
    private static final String TAG = "com.drarato.compass.ui.custom.n.k";
    /**
     * getSelections returns this same object, so edits made by callers change the presenter's
     * state directly.
     */
    @NonNull
    private final Map<String, String> selections = new LinkedHashMap<>();
    private AddFavoriteRequest addFavoriteRequest;
    private RemoveFavoriteRequest removeFavoriteRequest;
    private final LocationsScreen locationsScreen;
    private AppSession appSession;
    /**
     * Set from the dialog's "isCompNote" argument and read back by the dialog.
     */
    private boolean favoritesEnabled;

    public FilterPresenter(LocationsScreen screen, Context context, PageTracker pageTracker, SchedulerTransformers transformer,
                           AddFavoriteRequest addFavoriteRequest, RemoveFavoriteRequest removeFavoriteRequest, AppSession appSession) {
        super(context, pageTracker, transformer);

        this.addFavoriteRequest = addFavoriteRequest;
        this.removeFavoriteRequest = removeFavoriteRequest;
        locationsScreen = screen;
        this.appSession = appSession;
    }

    /**
     * Each request uses the same path string in addToRequestQueue, removeFromRequestQueue and handleError; the
     * three must stay identical for it to be tracked and cleared.
     */
    private void onRemoveFavoriteError(Throwable e) throws Throwable {
        // Only Retrofit errors are logged and shown as a message; every error, of any type, still
        // reaches handleError.
        if (e instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) e);
            locationsScreen.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) e));
        }

        handleError("location/removeLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}", e);
    }

    private void onAddFavoriteStart(Disposable disposable) throws Throwable {
        addToRequestQueue("location/addLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}");
    }

    private void onAddFavoriteSuccess(AddRemoveFavoriteLocationResponse response) throws Throwable {
        removeFromRequestQueue("location/addLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}");
    }

    /**
     * Same handling as removal: a Retrofit error is logged and shown, then every error goes to
     * handleError.
     */
    private void onAddFavoriteError(Throwable e) throws Throwable {
        if (e instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) e);
            locationsScreen.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) e));
        }

        handleError("location/addLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}", e);
    }

    private void onRemoveFavoriteStart(Disposable disposable) throws Throwable {
        addToRequestQueue("location/removeLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}");
    }

    private void onRemoveFavoriteSuccess(AddRemoveFavoriteLocationResponse response) throws Throwable {
        removeFromRequestQueue("location/removeLocationFavorite/location/{locationMasterID}/provider/{providerMasterID}");
    }

    @Override
    public void retryRequest(String retryRequestId) {
    }

    private void removeFavorite() {
        // When checkNetwork reports true, no request is built or queued.
        if (checkNetwork(locationsScreen)) { return; }

        disposables.add(removeFavoriteRequest.buildRequest().compose(config.applySingleSchedulers())
                .doOnSubscribe(disposable -> onRemoveFavoriteStart(disposable))
                .subscribe(response -> onRemoveFavoriteSuccess(response), throwable -> onRemoveFavoriteError(throwable)));
    }

    private void addFavorite() {
        if (checkNetwork(locationsScreen)) { return; }

        disposables.add(addFavoriteRequest.buildRequest().compose(config.applySingleSchedulers())
                .doOnSubscribe(disposable -> onAddFavoriteStart(disposable))
                .subscribe(response -> onAddFavoriteSuccess(response), throwable -> onAddFavoriteError(throwable)));
    }

    /**
     * Null or "111" empties the map; any other key removes just that entry, and a missing key
     * changes nothing.
     */
    public void removeSelection(@Nullable String key) {
        if (key != null && !key.equals("111")) {
            selections.remove(key);
        } else {
            selections.clear();
        }
    }

    public void unfavoriteLocation(int locationId) {
        // The session user id is cast to int for the request values. The values must be set before
        // removeFavorite builds the request.
        removeFavoriteRequest.setRequestValues(new RemoveFavoriteRequest.RemoveFavoriteValues(locationId, (int) appSession.getUserId()));
        removeFavorite();
    }

    public void setFavoritesEnabled(boolean favoritesEnabled) {
        this.favoritesEnabled = favoritesEnabled;
    }

    public void favoriteLocation(int locationId) {
        addFavoriteRequest.setRequestValues(new AddFavoriteRequest.AddFavoriteValues(locationId, (int) appSession.getUserId()));
        addFavorite();
    }

    /**
     * A real key (not null and not "111") replaces the whole map for filters 2 and 5, or whenever
     * isLocationList is true. Otherwise the key is added when absent, which allows several
     * selections. Choosing a key that is already present also clears the rest: {"1", "2"} plus "2"
     * leaves only "2". A null or "111" key clears the map and, for providers, refills it from the
     * provider list.
     */
    public void addFilter(@Nullable String ordinalValue, @NonNull String selection, int filterType, @NonNull List<ProviderReturnObject> newAssignments,
                   boolean isLocationList) {
        if (ordinalValue != null && !ordinalValue.equals("111")) {
            // schedule (2) and unsigned order (5) filters allow a single selection
            if (filterType == 2) {
                replaceSelection(ordinalValue, selection);
            } else if (filterType == 5) {
                replaceSelection(ordinalValue, selection);
            } else if (!selections.containsKey(ordinalValue) && !isLocationList) {
                selections.put(ordinalValue, selection);
            } else {
                selections.clear();
                selections.put(ordinalValue, selection);
            }
        } else {
            selections.clear();
            populateProviderNames(filterType, newAssignments);
        }
    }

    /**
     * Copies the entries in, so later changes to newSelections don't reach the presenter. The
     * map's order follows the iteration order of newSelections.
     */
    public void setSelections(@NonNull Map<String, String> newSelections) {
        selections.clear();
        selections.putAll(newSelections);
    }

    @NonNull
    public Map<String, String> getSelections() {
        return selections;
    }

    public boolean isFavoritesEnabled() {
        return favoritesEnabled;
    }

    /**
     * Only for providers (0). Each entry from index 1 onward is added, keyed by id, with the first
     * and last names joined with no space between them. Index 0 is not added, so a list of 3
     * providers yields 2 entries.
     */
    private void populateProviderNames(int filterType, List<ProviderReturnObject> providers) {
        if (filterType == 0) {
            for (int i = 1; i < providers.size(); i++) {
                selections.put(providers.get(i).getId(), providers.get(i).getFirstName() + providers.get(i).getLastName());
            }
        }
    }

    private void replaceSelection(@NonNull String ordinalValue, @NonNull String selection) {
        selections.clear();
        selections.put(ordinalValue, selection);
    }

    /**
     * Both values go into the AppSession singleton returned by getInstance.
     */
    public void storeLocationSelection(String locationId, Long referenceId) {
        AppSession.getInstance().setCurrentLocationId(locationId);
        AppSession.getInstance().setReferenceId(referenceId);
    }
}
