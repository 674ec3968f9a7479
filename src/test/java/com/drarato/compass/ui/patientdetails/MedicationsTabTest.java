package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment;
import com.drarato.compass.ui.patientdetails.fragments.MedicationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The Medications tab: in-centre medications by category, and home medications managed in the
 * eRx page.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationsTabTest extends PatientDetailsTest {

    @Test
    public void inCentreMedicationsShowByCategory() throws IOException {
        TestBackend.write("medication/categories/patient/1001/type/1/episodeofcare/2001", "{\"returnCode\":0,\"returnObject\":["
                + "{\"categoryName\":\"ESA\",\"medications\":[{\"name\":\"Epoetin alfa\",\"dose\":\"4000 units\",\"frequency\":\"3x weekly\","
                + "\"route\":\"IV\",\"rxDate\":\"2026-01-02T00:00:00\"}]}]}");
        MedicationDetailsFragment medications = tab(launchPatient(), "Medications", MedicationDetailsFragment.class);
        View[] table = new View[1];
        waitUntil(() -> (table[0] = medications.getView().findViewById(R.id.medication_table_view)) != null
                && table[0].getVisibility() == View.VISIBLE && texts(table[0]).contains("Epoetin alfa"));

        assertTrue(texts(table[0]).toString(), texts(table[0]).contains("ESA")
                && texts(table[0]).stream().anyMatch(t -> t.startsWith("4000 units IV")));
    }

    /** Medication Review, the picker's third entry, for the listed patient with the eRx page on. */
    private static MedicationsFragment medicationReview() throws IOException {
        TestBackend.write("roundingpatients/patientlist/1/20", "{\"returnCode\":0,\"returnObject\":{\"pageCount\":1,\"totalCount\":1,\"listItems\":["
                + "{\"id\":1001,\"firstName\":\"Maria\",\"lastName\":\"Lopez\",\"dateOfBirth\":\"1956-03-14T00:00:00\",\"gender\":\"F\","
                + "\"displayedGender\":\"F\",\"fhirResourceID\":\"p-1001\",\"chartNumber\":\"MRN-1001\",\"episodeOfCareFHIRIds\":["
                + "{\"episodeOfCareID\":\"2001\",\"dialysisModalityTypeID\":1,\"dialysisModalityType\":\"HD\"}]}]}}");
        com.drarato.compass.ui.home.activity.HomeActivity home = home();
        AppSession.getInstance().getFeatures().add(4);
        MedicationDetailsFragment medications = tab(openFromList(home), "Medications", MedicationDetailsFragment.class);
        ((Spinner) medications.getView().findViewById(R.id.medication_spinner)).setSelection(2);

        MedicationsFragment[] homeMeds = new MedicationsFragment[1];
        waitUntil(() -> (homeMeds[0] = (MedicationsFragment) medications.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MedicationsFragment).findFirst().orElse(null)) != null && homeMeds[0].getView() != null);
        return homeMeds[0];
    }

    @Test
    public void homeMedicationsOpenTheManageMedsPage() throws IOException {
        TestBackend.write("dr-first/iframe-url/destination/medications", "{\"returnCode\":0,\"returnObject\":"
                + "{\"iFrameUrl\":\"https://erx.example/medications?session=abc\"}}");
        TestBackend.write("medication/categories/patient/1001/type/2/episodeofcare/2001", "{\"returnCode\":0,\"returnObject\":["
                + "{\"categoryName\":\"Home\",\"medications\":[{\"name\":\"Calcitriol\",\"dose\":\"0.25 mcg\",\"frequency\":\"daily\","
                + "\"route\":\"PO\",\"rxDate\":\"2026-01-02T00:00:00\"}]}]}");
        MedicationsFragment review = medicationReview();
        MedicationDetailsFragment medications = (MedicationDetailsFragment) review.getParentFragment();
        WebView page = review.getView().findViewById(R.id.manage_home_meds_wv);
        waitUntil(() -> "https://erx.example/medications?session=abc".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(lastRequest("dr-first/iframe-url/destination/medications").path.endsWith("?patientMrn=MRN-1001&locationExternalId=RIV-01"));
        // the patient's home medications in the table
        View table = review.getView().findViewById(R.id.medication_table_view);
        waitUntil(() -> table.getVisibility() == View.VISIBLE && texts(table).contains("Calcitriol"));
        assertTrue(texts(table).toString(), texts(table).stream().anyMatch(t -> t.startsWith("0.25 mcg PO")));

        // the page fills the screen, and goes back
        View toggle = medications.getView().findViewById(R.id.toggle_button);
        toggle.performClick();
        assertEquals(View.INVISIBLE, medications.getView().findViewById(R.id.medication_spinner).getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, medications.getView().findViewById(R.id.medication_spinner).getVisibility());
    }

    @Test
    public void anErrorWithoutAMessageLeavesMedicationReviewOpen() throws IOException {
        TestBackend.write("dr-first/iframe-url/destination/medications", "{\"status\":404,\"body\":{}}");
        List<Throwable> crashes = collectCrashes();
        MedicationsFragment review = medicationReview();
        waitUntil(() -> requests("dr-first/iframe-url/destination/medications") > 0
                && review.getView().findViewById(R.id.manage_home_meds_wv).getVisibility() == View.VISIBLE);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
