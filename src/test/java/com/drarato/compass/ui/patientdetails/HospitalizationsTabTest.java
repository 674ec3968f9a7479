package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.patientdetails.fragments.HospitalizationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The Hospitalizations tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalizationsTabTest extends PatientDetailsTest {

    @Test
    public void tableShowsTheStaysAndTheirDiagnoses() throws IOException {
        TestBackend.write("hospitalization/1001", "{\"returnCode\":0,\"returnObject\":[{\"admissionDates\":\"01/02/2026 - 01/09/2026\","
                + "\"duration\":\"7 days\",\"fhirResourceID\":\"h-1\",\"diagnoses\":[{\"diagnosis\":\"Pneumonia\"},{\"diagnosis\":\"Sepsis\"}]}]}");
        HospitalizationFragment stays = tab(launchPatient(), "Hospitalizations", HospitalizationFragment.class);
        View table = stays.getView().findViewById(R.id.hospitalization_table_view);
        waitUntil(() -> table.getVisibility() == View.VISIBLE && texts(table).stream().anyMatch(t -> t.contains("Pneumonia")));

        assertTrue(texts(table).toString(), texts(table).contains("01/02/2026 -\n01/09/2026"));
        assertTrue(texts(table).stream().anyMatch(t -> t.contains("Sepsis")));
        assertEquals("h-1", AppSession.getInstance().getHospitalisations().get(0).getFhirResourceId());
    }

    @Test
    public void aFailedRequestShowsNoRecords() throws IOException {
        TestBackend.write("hospitalization/1001", "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Service unavailable\"}}");
        HospitalizationFragment stays = tab(launchPatient(), "Hospitalizations", HospitalizationFragment.class);
        View empty = stays.getView().findViewById(R.id.no_records_layout);
        waitUntil(() -> requests("hospitalization/1001") > 0 && empty.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, stays.getView().findViewById(R.id.hospitalization_table_view).getVisibility());
        assertTrue(texts(empty).contains(stays.getString(R.string.no_records_found)));
    }
}
