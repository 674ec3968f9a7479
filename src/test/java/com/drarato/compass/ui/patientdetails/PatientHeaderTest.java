package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drarato.compass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The patient header: name, demographics, modality, care alerts, more details and note buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientHeaderTest extends PatientDetailsTest {

    @Test
    public void headerShowsThePatient() {
        PatientDetailsActivity details = openPatient();
        TextView name = details.findViewById(R.id.patient_name_tv);
        waitUntil(() -> requests("dialysis/current/1001/2001") == 1);
        assertEquals("Lopez, Maria", name.getText().toString());
    }
}
