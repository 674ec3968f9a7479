package com.drarato.compass.ui.orders;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.ui.home.HomeTest;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the order-screen tests: a signed-in session whose location (RIV-01, id 77) may order
 * (feature 6, location permission 5), and the sample patient 1001 (episode 2001, HD).
 */
public abstract class OrdersTest extends HomeTest {

    protected static final ListItem PATIENT = new Gson().fromJson("{\"id\":1001,\"firstName\":\"Maria\","
            + "\"lastName\":\"Lopez\",\"dateOfBirth\":\"1956-03-14T00:00:00\",\"gender\":\"F\",\"fhirResourceID\":\"p-1001\","
            + "\"episodeOfCareFHIRIds\":[{\"episodeOfCareID\":\"2001\",\"locationName\":\"Riverside Dialysis\","
            + "\"dialysisModalityTypeID\":1,\"dialysisModalityType\":\"HD\",\"isAki\":false}]}", ListItem.class);
    protected static final EpisodeOfCareFHIRId EPISODE = PATIENT.getEpisodeOfCareFHIRIds().get(0);

    /** The dashboard of a session that may order, once its location is loaded. */
    protected static HomeActivity orderingHome() throws IOException {
        TestBackend.write("usersetting/locations/501", "{\"returnCode\":0,\"returnObject\":[{\"id\":77,\"clinicID\":\"RIV-01\","
                + "\"locationName\":\"Riverside Dialysis\",\"isSelected\":true,\"isFavorite\":true,\"permissions\":[1,2,5]}]}");
        HomeActivity home = home();
        AppSession.getInstance().getFeatures().add(6);
        waitUntil(() -> AppSession.getInstance().getLocationPermissions().contains(5)
                && Long.valueOf(77).equals(AppSession.getInstance().getReferenceId()));
        return home;
    }

    /** The sample patient's details, opened over that dashboard. */
    protected static PatientDetailsActivity patientDetails() throws IOException {
        PatientDetailsActivity.launch(orderingHome(), PATIENT, EPISODE);
        return next(PatientDetailsActivity.class);
    }

    /** The dialog of the type shown over the activity or one of its fragments, once its view is up. */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        waitUntil(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
                && ((DialogFragment) found[0]).getView() != null);
        return (T) found[0];
    }

    private static Object find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return fragment;
            }
            Object child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
