package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.custom.tableview.CustomTableView;
import com.drarato.compass.ui.patientdetails.fragments.LabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The Labs tab: the monthly labs table, whose dated columns open and close on a header tap, and
 * the lab history by category.
 */
@RunWith(RobolectricTestRunner.class)
public class LabsTabTest extends PatientDetailsTest {

    @Test
    public void monthlyLabsColumnOpensAndClosesOnAHeaderTap() throws IOException {
        TestBackend.write("labresult/monthly/patient/1001", "{\"returnCode\":0,\"returnObject\":{\"monthlyLabs\":{"
                + "\"header\":[{\"values\":[\"Jan 2026\"],\"details\":[{\"values\":[\"01/05\"]},{\"values\":[\"01/19\"]}]}],"
                + "\"rows\":[{\"name\":\"Hemoglobin\",\"cells\":[{\"values\":[{\"value\":\"11.0\"}],"
                + "\"details\":[{\"values\":[{\"value\":\"10.9\"}]},{\"values\":[{\"value\":\"11.4\"}]}]}]}]}}}");
        LabsFragment labs = tab(launchPatient(), "Labs", LabsFragment.class);
        CustomTableView[] table = new CustomTableView[1];
        waitUntil(() -> (table[0] = labs.getView().findViewById(R.id.monthlyLabs_table_view)) != null
                && table[0].getVisibility() == View.VISIBLE && texts(table[0]).contains("Hemoglobin"));
        List<String> open = texts(table[0]);
        assertTrue(open.toString(), open.contains("10.9") && open.contains("01/19"));

        tap(table[0].getColumnHeaderRecyclerView(), table[0].getColumnHeaderRecyclerView().getChildAt(0));
        waitUntil(() -> !texts(table[0]).contains("10.9"));
        assertTrue(texts(table[0]).contains("Hemoglobin"));
    }

    @Test
    public void labHistoryShowsTheLabsOfTheCategory() throws IOException {
        TestBackend.write("labresult/category/1001/3/1", "{\"returnCode\":0,\"returnObject\":{\"headers\":[\"Date\",\"Result\",\"Date\",\"Result\"],"
                + "\"labs\":[{\"name\":\"Potassium\",\"units\":\"mmol/L\",\"values\":[{\"date\":\"2026-01-05T00:00:00\",\"value\":\"5.1\",\"inRange\":true},"
                + "{\"date\":\"2025-12-01T00:00:00\",\"value\":\"6.2\",\"inRange\":false}]}]}}");
        LabsFragment labs = tab(launchPatient(), "Labs", LabsFragment.class);
        ((Spinner) labs.getView().findViewById(R.id.labs_spinner)).setSelection(2);
        View[] table = new View[1];
        waitUntil(() -> (table[0] = labs.getView().findViewById(R.id.expanded_container_table_view)) != null
                && table[0].getVisibility() == View.VISIBLE && texts(table[0]).contains("Potassium"));

        assertTrue(texts(table[0]).toString(), texts(table[0]).containsAll(List.of("Unit", "Date", "mmol/L", "01/05/2026")));
    }
}
