package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.patientdetails.fragments.ExpandedLastSixTxFragment;
import com.drarato.compass.ui.patientdetails.fragments.TreatmentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The Treatments tab: the last six treatments, and the treatment history view.
 */
@RunWith(RobolectricTestRunner.class)
public class TreatmentsTabTest extends PatientDetailsTest {

    @Test
    public void lastSixTreatmentsShowOneColumnPerTreatmentThenTheHistoryView() throws IOException {
        TestBackend.write("treatmentresult/1001/6", "{\"returnCode\":0,\"returnObject\":["
                + "{\"treatmentDate\":\"2026-01-05T00:00:00\",\"preSittingBloodPressure\":\"142/80\",\"postSittingBloodPressure\":\"128/76\","
                + "\"preWeight\":\"72.4\",\"postWeight\":\"70.1\",\"fluidRemoved\":\"2.3\",\"edw\":\"70.0\",\"clinicID\":\"RIV-01\","
                + "\"actualTreatmentTime\":\"03:45\",\"prescribedTreatmentTime\":\"04:00\"}]}");
        TreatmentsFragment treatments = tab(launchPatient(), "Treatments", TreatmentsFragment.class);
        View[] table = new View[1];
        waitUntil(() -> (table[0] = treatments.getView().findViewById(R.id.last_six_tx_table_view)) != null
                && texts(table[0]).contains("142/80"));
        assertTrue(texts(table[0]).toString(), texts(table[0]).containsAll(List.of("Pre sitting BP", "128/76")));

        ((Spinner) treatments.getView().findViewById(R.id.spinner)).setSelection(2);
        ExpandedLastSixTxFragment[] history = new ExpandedLastSixTxFragment[1];
        waitUntil(() -> (history[0] = (ExpandedLastSixTxFragment) treatments.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExpandedLastSixTxFragment).findFirst().orElse(null)) != null && history[0].getView() != null);
        assertEquals(View.VISIBLE, history[0].getView().findViewById(R.id.no_records_layout).getVisibility());
    }
}
