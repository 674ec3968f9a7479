package com.drarato.compass.application;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.network.response.hospitalisationlist.HospitalisationSummary;
import com.drarato.compass.network.response.locations.LocationsReturnObject;
import com.drarato.compass.network.response.onboarding.ApplicationSettingsResponse;
import com.drarato.compass.network.response.onboarding.SettingGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * This class stores and exposes application session information.
 */

public final class AppSession {

    /**
     * The single, eagerly created instance through which all session state is shared app-wide.
     */
    @NonNull
    private static final AppSession instance = new AppSession();

    @Nullable
    private String accessToken;
    @Nullable
    private String refreshToken;
    private long userId;
    private int selectedTab;
    @Nullable
    private String providerName;
    @Nullable
    private String currentLocationId;
    @Nullable
    private Long referenceId;
    @Nullable
    private String clientId;
    @Nullable
    private SecretKey encryptionKey;
    @Nullable
    private ApplicationSettingsResponse applicationSettings;
    @NonNull
    private LoginState loginState;
    @Nullable
    private List<LocationsReturnObject> locations;
    @Nullable
    private List<SettingGroup> settingGroups;
    @Nullable
    private Map<String, String> preferences;
    private boolean firstLaunch;
    private boolean notificationsEnabled;
    @Nullable
    private ArrayList<Integer> features;
    @Nullable
    private ArrayList<Integer> locationPermissions;
    @Nullable
    private ArrayList<Integer> tokenPermissions;

    // Transient properties, not written to the saved state bundle.
    private boolean locationSelected = false;
    private boolean hospitalisationsLoaded = false;
    private List<HospitalisationSummary> hospitalisations;
    private Map<Long, String> userNames;
    private Bundle savedState;
    // The dashboard loads the banners once after sign-in, when this is set.
    private boolean bannersRefreshRequired = true;
    private boolean bannersLoaded = false;
    private boolean notificationPermissionTracked = false;
    @Nullable
    private String selectedPatientId;

    /**
     * The defining behaviour of the AppSession class is that it cannot be overridden or extended.
     */
    private AppSession() {
        // Defaults for a fresh session are logged out, empty collections, first launch and
        // notifications on.
        this.loginState = LoginState.LOGGED_OUT;
        this.locations = new ArrayList<>();
        this.settingGroups = new ArrayList<>();
        this.preferences = new LinkedHashMap<>();
        this.firstLaunch = true;
        this.notificationsEnabled = true;
        this.features = new ArrayList<>();
        this.locationPermissions = new ArrayList<>();
        this.tokenPermissions = new ArrayList<>();
        this.locationSelected = false;
        this.hospitalisationsLoaded = false;
        this.hospitalisations = new ArrayList<>();
        this.userNames = new HashMap<>();
        this.savedState = null;
    }

    /**
     * Accessor for application wide getInstance of the AppSession.
     *
     * @return the instance of this class.
     */
    @NonNull
    public static AppSession getInstance() {
        return instance;
    }

    /**
     * Restores the state into the AppSession from a bundle written by saveState.
     *
     * @param savedState A bundle of accumulated application state
     */
    @SuppressWarnings("unchecked")
    public void restoreState(Bundle savedState) {
        // Missing string and list keys restore as null, and missing numbers as 0. referenceId,
        // clientId, encryptionKey, loginState, preferences, locationPermissions and the transient
        // fields keep their current values.
        this.accessToken = savedState.getString("BUNDLE_ACCESS_TOKEN");
        this.refreshToken = savedState.getString("BUNDLE_REFRESH_TOKEN");
        this.userId = savedState.getLong("BUNDLE_USER_ID");
        this.selectedTab = savedState.getInt("BUNDLE_SELECTED_TAB");
        this.providerName = savedState.getString("BUNDLE_PROVIDER_NAME");
        // If the key is absent, locations becomes null rather than the empty list the constructor
        // sets.
        this.locations = savedState.getParcelableArrayList("BUNDLE_LOCATION");
        this.currentLocationId = savedState.getString("BUNDLE_CURRENT_LOCATION_ID");
        this.settingGroups = savedState.getParcelableArrayList("BUNDLE_SETTINGS");
        this.applicationSettings = savedState.getParcelable("BUNDLE_APPLICATION_SETTINGS");
        this.features = savedState.getIntegerArrayList("BUNDLE_FEATURES");
        this.tokenPermissions = savedState.getIntegerArrayList("BUNDLE_TOKEN_PERMISSIONS");
    }

    /**
     * Update the supplied Bundle with stored state.
     *
     * @param stateToSave The Bundle to accumulate state to be persisted.
     */
    public void saveState(Bundle stateToSave) {
        // These are the same keys restoreState reads. encryptionKey, clientId, referenceId,
        // loginState, preferences and locationPermissions are not written.
        stateToSave.putString("BUNDLE_ACCESS_TOKEN", this.accessToken);
        stateToSave.putString("BUNDLE_REFRESH_TOKEN", this.refreshToken);
        stateToSave.putLong("BUNDLE_USER_ID", this.userId);
        stateToSave.putInt("BUNDLE_SELECTED_TAB", this.selectedTab);
        stateToSave.putString("BUNDLE_PROVIDER_NAME", this.providerName);
        // The cast requires locations to be an ArrayList or null. Any other List type throws
        // ClassCastException here.
        stateToSave.putParcelableArrayList("BUNDLE_LOCATION", (ArrayList<LocationsReturnObject>) this.locations);
        stateToSave.putString("BUNDLE_CURRENT_LOCATION_ID", this.currentLocationId);
        // As with locations, settingGroups must be an ArrayList or null for this cast.
        stateToSave.putParcelableArrayList("BUNDLE_SETTINGS", (ArrayList<SettingGroup>) this.settingGroups);
        stateToSave.putParcelable("BUNDLE_APPLICATION_SETTINGS", this.applicationSettings);
        stateToSave.putIntegerArrayList("BUNDLE_FEATURES", this.features);
        stateToSave.putIntegerArrayList("BUNDLE_TOKEN_PERMISSIONS", this.tokenPermissions);
    }

    @Nullable
    public ApplicationSettingsResponse getApplicationSettings() {
        return applicationSettings;
    }

    /**
     * Set the applicationSettings.
     */
    public void setApplicationSettings(@Nullable ApplicationSettingsResponse applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    /**
     * Gets the features.
     *
     * @return the features
     */
    public ArrayList<Integer> getFeatures() {
        // Returns the stored list itself, so changes made by the caller change the session.
        return features;
    }

    /**
     * Sets the features.
     *
     * @param features - the features
     */
    public void setFeatures(@Nullable ArrayList<Integer> features) {
        this.features = features;
    }

    /**
     * Clear features.
     */
    public void clearFeatures() {
        // Requires features to be non-null; after setFeatures(null) this throws
        // NullPointerException.
        this.features.clear();
    }

    public ArrayList<Integer> getLocationPermissions() {
        return locationPermissions;
    }

    /**
     * Sets the location permissions from the permissions of the given location.
     *
     * @param response the location
     */
    public void applyLocationPermissions(LocationsReturnObject response) {
        // A location without permissions yields an empty list, never null, so
        // clearLocationPermissions keeps working.
        ArrayList<Integer> permissionsArr = new ArrayList<>();
        if (response.getPermissions() != null) {
            permissionsArr.addAll(response.getPermissions());
        }

        setLocationPermissions(permissionsArr);
    }

    /**
     * Sets the location permissions.
     *
     * @param locationPermissions - the permissions
     */
    public void setLocationPermissions(@Nullable ArrayList<Integer> locationPermissions) {
        // Stores the given list itself, so later changes to it show up here.
        this.locationPermissions = locationPermissions;
    }

    /**
     * Clear location permissions.
     */
    public void clearLocationPermissions() {
        this.locationPermissions.clear();
    }

    @Nullable
    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Sets the current access token.
     *
     * @param newAccessToken the new access token.
     */
    public void setAccessToken(@Nullable String newAccessToken) {
        this.accessToken = newAccessToken;
    }

    @Nullable
    public String getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * Sets the current refresh token.
     *
     * @param newRefreshToken the new refresh token.
     */
    public void setRefreshToken(@Nullable String newRefreshToken) {
        this.refreshToken = newRefreshToken;
    }

    @Nullable
    public Long getReferenceId() {
        return this.referenceId;
    }

    /**
     * Sets the current id for reference.
     *
     * @param newReferenceId the new reference id.
     */
    public void setReferenceId(@Nullable Long newReferenceId) {
        this.referenceId = newReferenceId;
    }

    /**
     * @return the loginState
     */
    @NonNull
    public LoginState getLoginState() {
        return this.loginState;
    }

    /**
     * Sets the loginState.
     *
     * @param loginState The new value of loginState.
     */
    public void setLoginState(@NonNull LoginState loginState) {
        this.loginState = loginState;
    }

    @Nullable
    public Map<String, String> getPreferences() {
        return this.preferences;
    }

    /**
     * Sets the Preferences.
     *
     * @param preferences the new user preferences.
     */
    public void setPreferences(Map<String, String> preferences) {
        // Copies into the existing LinkedHashMap, which keeps insertion order and leaves
        // references from getPreferences valid. Passing null throws after the map has already been
        // cleared.
        this.preferences.clear();
        this.preferences.putAll(preferences);
    }

    /**
     * Clears the preferences map
     */
    public void clearPreferences() {
        this.preferences.clear();
    }

    public long getUserId() {
        return this.userId;
    }

    /**
     * Sets the userId.
     *
     * @param newUserId the new value of userId.
     */
    public void setUserId(long newUserId) {
        this.userId = newUserId;
    }

    /**
     * Gets the provider name.
     *
     * @return the provider name
     */
    @Nullable
    public String getProviderName() {
        return this.providerName;
    }

    /**
     * Sets the users Provider name .
     *
     * @param newProviderName the new value of providerName.
     */
    public void setProviderName(@Nullable String newProviderName) {
        this.providerName = newProviderName;
    }

    /**
     * Gets the user names by user id.
     *
     * @return the user names
     */
    public Map<Long, String> getUserNames() {
        return this.userNames;
    }

    /**
     * Replaces the user names with the given ones.
     *
     * @param newUserNames the new user names.
     */
    public void setUserNames(Map<Long, String> newUserNames) {
        // Clears before copying, so the map holds only the new entries. The map object itself is
        // kept.
        this.clearUserNames();
        this.userNames.putAll(newUserNames);
    }

    /**
     * Replaces the user names with the single given user name.
     */
    public void setUserName(@NonNull Long userId, String username) {
        // Replaces every stored user name, not just this one. For example, with names for ids 1
        // and 2 stored, setUserName(3L, name) leaves only id 3.
        Map<Long, String> usernameMap = new LinkedHashMap<>();
        usernameMap.put(userId, username);
        setUserNames(usernameMap);
    }

    /**
     * Clear all users
     */
    public void clearUserNames() {
        this.userNames.clear();
    }

    @Nullable
    public String getCurrentLocationId() {
        return this.currentLocationId;
    }

    /***
     * Sets the current location id.
     */
    public void setCurrentLocationId(@Nullable String newCurrentLocationId) {
        this.currentLocationId = newCurrentLocationId;
    }

    /***
     * Sets the selected tab.
     */
    public void setSelectedTab(int newSelectedTab) {
        this.selectedTab = newSelectedTab;
    }

    /***
     * Gets the API clientId.
     */
    @Nullable
    public String getClientId() {
        return this.clientId;
    }

    /***
     * Sets the API clientId.
     */
    public void setClientId(@Nullable String newClientId) {
        this.clientId = newClientId;
    }

    /**
     * Gets the saved Instance State.
     */

    public Bundle getSavedState() {
        return this.savedState;
    }

    /***
     * Sets the saved instance state.
     */
    public void setSavedState(Bundle newSavedState) {
        // This bundle is kept apart from saveState and restoreState.
        this.savedState = newSavedState;
    }

    public ArrayList<Integer> getTokenPermissions() {
        return this.tokenPermissions;
    }

    /***
     * Sets the token permissions.
     */
    public void setTokenPermissions(@Nullable ArrayList<Integer> newPermissions) {
        this.tokenPermissions = newPermissions;
    }

    /**
     * Clear token permissions.
     */
    public void clearTokenPermissions() {
        this.tokenPermissions.clear();
    }

    public boolean isLocationSelected() {
        return this.locationSelected;
    }

    /***
     * Sets whether a location is selected.
     */
    public void setLocationSelected(boolean newLocationSelected) {
        this.locationSelected = newLocationSelected;
    }

    public boolean isHospitalisationsLoaded() {
        return this.hospitalisationsLoaded;
    }

    /***
     * Sets whether the hospitalisations are loaded.
     */
    public void setHospitalisationsLoaded(boolean newHospitalisationsLoaded) {
        this.hospitalisationsLoaded = newHospitalisationsLoaded;
    }

    @Nullable
    public List<HospitalisationSummary> getHospitalisations() {
        return this.hospitalisations;
    }

    /**
     * Sets the Hospitalisation
     *
     * @param newHospitalisations the new hospitalisations
     */
    public void setHospitalisations(@Nullable List<HospitalisationSummary> newHospitalisations) {
        this.hospitalisations = newHospitalisations;
    }

    @Nullable
    public List<LocationsReturnObject> getLocations() {
        return this.locations;
    }

    /**
     * Sets the locations
     *
     * @param newLocations the new locations.
     */
    public void setLocations(@Nullable List<LocationsReturnObject> newLocations) {
        this.locations = newLocations;
    }

    public void selectLocationByClinicId(String clinicId) {

        // Every location with a matching clinic id applies its permissions, so the last match
        // wins. With no match, the location permissions stay unchanged. Requires locations to be
        // non-null.
        for (LocationsReturnObject object : this.locations) {

            if (object.getClinicID().equals(clinicId))
                this.applyLocationPermissions(object);
        }
    }

    @Nullable
    public SecretKey getEncryptionKey() {
        return this.encryptionKey;
    }

    public void setEncryptionKey(@Nullable SecretKey newEncryptionKey) {
        this.encryptionKey = newEncryptionKey;
    }

    public boolean isFirstLaunch() {
        return this.firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isNotificationsEnabled() {
        return this.notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isBannersRefreshRequired() {
        return bannersRefreshRequired;
    }

    public void setBannersRefreshRequired(boolean bannersRefreshRequired) {
        this.bannersRefreshRequired = bannersRefreshRequired;
    }

    public void setBannersLoaded(boolean bannersLoaded) {
        this.bannersLoaded = bannersLoaded;
    }

    public boolean isNotificationPermissionTracked() {
        return notificationPermissionTracked;
    }

    public void setNotificationPermissionTracked(boolean notificationPermissionTracked) {
        this.notificationPermissionTracked = notificationPermissionTracked;
    }

    public void setSelectedPatientId(@Nullable String selectedPatientId) {
        this.selectedPatientId = selectedPatientId;
    }

    /**
     * Drops what the signed-in user's session holds, so the next sign-in starts like the first.
     */
    public void clear() {
        clearFeatures();
        clearTokenPermissions();
        clearLocationPermissions();
        clearPreferences();
        this.locations = new ArrayList<>();
        this.currentLocationId = null;
        this.locationSelected = false;
        this.hospitalisations = new ArrayList<>();
        this.hospitalisationsLoaded = false;
        this.accessToken = null;
        this.refreshToken = null;
        this.bannersRefreshRequired = true;
        this.bannersLoaded = false;
        this.notificationPermissionTracked = false;
        this.selectedPatientId = null;
    }

    /**
     * The Enum LoginState.
     */
    public enum LoginState {

        /**
         * The LOGGED_IN state.
         */
        LOGGED_IN,

        /**
         * The LOGGED_OUT state.
         */
        LOGGED_OUT
    }
}
