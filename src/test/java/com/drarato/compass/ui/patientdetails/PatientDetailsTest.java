package com.drarato.compass.ui.patientdetails;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.ui.home.HomeTest;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailsFragment;
import com.google.gson.Gson;

import org.robolectric.Robolectric;


/**
 * Base of the patient-details tests: the sample patient 1001 (episode 2001, HD) of a signed-in
 * session, opened from the patient list or by PatientDetailsActivity.launch, and its tabs.
 */
public abstract class PatientDetailsTest extends HomeTest {

    protected static PatientDetailsActivity openPatient() {
        return openFromList(home());
    }

    /** Opens the first patient of the home screen's patient list. */
    protected static PatientDetailsActivity openFromList(HomeActivity home) {
        // the dashboard has its location and shifts first, as a user sees them before leaving it
        waitUntil(() -> requests("dashboard/shifts/") > 0 && !AppSession.getInstance().getLocationPermissions().isEmpty()
                && home.findViewById(R.id.bottom_nav_patients).isEnabled());
        home.findViewById(R.id.bottom_nav_patients).performClick();
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> (list[0] = home.findViewById(R.id.rv_patient_list)) != null && list[0].getChildCount() > 1);
        list[0].getChildAt(0).findViewById(R.id.ll_root_patient_item).performClick();
        return next(PatientDetailsActivity.class);
    }

    /** Opens the sample patient as the list does, through PatientDetailsActivity.launch. */
    protected static PatientDetailsActivity launchPatient() {
        signIn();
        ListItem patient = new Gson().fromJson("{\"id\":1001,\"firstName\":\"Maria\",\"lastName\":\"Lopez\","
                + "\"dateOfBirth\":\"1956-03-14T00:00:00\",\"gender\":\"F\",\"displayedGender\":\"F\",\"fhirResourceID\":\"p-1001\","
                + "\"episodeOfCareFHIRIds\":[{\"episodeOfCareID\":\"2001\",\"dialysisModalityTypeID\":1,\"dialysisModalityType\":\"HD\"}]}",
                ListItem.class);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PatientDetailsActivity.launch(list, patient, patient.getEpisodeOfCareFHIRIds().get(0));
        return next(PatientDetailsActivity.class);
    }

    /** Selects the tab and returns its fragment once its view is up. */
    protected static <T extends Fragment> T tab(PatientDetailsActivity details, String title, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            PatientDetailsFragment header = (PatientDetailsFragment) details.getSupportFragmentManager()
                    .findFragmentByTag(PatientDetailsFragment.TAG);
            if (header == null || header.getView() == null) {
                return false;
            }
            details.selectTab(title);
            found[0] = header.getChildFragmentManager().getFragments().stream()
                    .filter(type::isInstance).findFirst().orElse(null);
            return found[0] != null && found[0].getView() != null;
        });
        return type.cast(found[0]);
    }

    /** Taps the item of a table list as a finger does. */
    protected static void tap(RecyclerView list, View item) {
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
