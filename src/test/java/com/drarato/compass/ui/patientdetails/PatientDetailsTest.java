package com.drarato.compass.ui.patientdetails;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.ui.home.HomeTest;
import com.drarato.compass.ui.home.activity.HomeActivity;

/**
 * Base of the patient-details tests: the sample patient 1001 (episode 2001, HD) opened from the
 * patient list of a signed-in session.
 */
public abstract class PatientDetailsTest extends HomeTest {

    protected static PatientDetailsActivity openPatient() {
        HomeActivity home = home();
        home.findViewById(R.id.bottom_nav_patients).performClick();
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> (list[0] = home.findViewById(R.id.rv_patient_list)) != null && list[0].getChildCount() > 1);
        list[0].getChildAt(0).findViewById(R.id.ll_root_patient_item).performClick();
        return next(PatientDetailsActivity.class);
    }
}
