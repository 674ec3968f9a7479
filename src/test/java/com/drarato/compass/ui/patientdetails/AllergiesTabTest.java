package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.patientdetails.fragments.AllergiesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The Allergies tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AllergiesTabTest extends PatientDetailsTest {

    @Test
    public void tableShowsTheAllergies() throws IOException {
        TestBackend.write("allergy/1001", "{\"returnCode\":0,\"returnObject\":["
                + "{\"name\":\"Penicillin\",\"reaction\":\"Rash\",\"severity\":\"Moderate\",\"type\":\"Drug\"},"
                + "{\"name\":\"Latex\",\"reaction\":\"Hives\",\"severity\":\"Mild\",\"type\":\"Environmental\"}]}");
        AllergiesFragment allergies = tab(launchPatient(), "Allergies", AllergiesFragment.class);
        View table = allergies.getView().findViewById(R.id.allergies_table_view);
        waitUntil(() -> table.getVisibility() == View.VISIBLE && texts(table).contains("Latex"));

        assertTrue(texts(table).toString(), texts(table).containsAll(java.util.List.of("Latex", "Penicillin", "Rash", "Moderate", "Hives", "Mild")));
    }

    @Test
    public void noAllergiesShowsNoRecordsFound() throws IOException {
        TestBackend.write("allergy/1001", "{\"returnCode\":0,\"returnObject\":[]}");
        AllergiesFragment allergies = tab(launchPatient(), "Allergies", AllergiesFragment.class);
        View empty = allergies.getView().findViewById(R.id.no_records_layout);
        waitUntil(() -> requests("allergy/1001") > 0 && empty.getVisibility() == View.VISIBLE
                && allergies.getView().findViewById(R.id.allergies_progress).getVisibility() == View.GONE);

        assertEquals(View.GONE, allergies.getView().findViewById(R.id.allergies_table_view).getVisibility());
        assertTrue(texts(empty).contains(allergies.getString(R.string.no_records_found)));
    }
}
