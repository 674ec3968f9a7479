package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.patientdetails.fragments.HistoriesDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The Histories tab: family history and the social history list.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoriesTabTest extends PatientDetailsTest {

    @Test
    public void familyAndSocialHistoriesAreShown() throws IOException {
        TestBackend.write("histories/1001", "{\"returnCode\":0,\"returnObject\":{"
                + "\"familyHistory\":{\"familyHistoryDisease\":\"Polycystic kidney disease (mother)\",\"childhoodExperience\":\"Asthma\",\"lastUpdated\":\"01/02/2026\"},"
                + "\"socialHistory\":{\"tobaccoUser\":\"Former\",\"tobaccoType\":\"Cigarettes\",\"tobaccoFrequency\":\"Daily\",\"tobaccoPacksPerDay\":\"1\","
                + "\"tobaccoYearsSmoked\":\"10\",\"tobaccoCounseling\":\"Yes\",\"tobaccoLastUpdated\":\"12/01/2025\",\"useOfAlcoholOrRecreationalDrugs\":\"No\","
                + "\"relationshipStatus\":\"Married\",\"employment\":\"Retired\",\"educationLevel\":\"College\",\"dialysisMeetsGoal\":\"Yes\","
                + "\"vocationalRehabilitation\":\"No\",\"independentLiving\":\"Yes\",\"socialLastUpdated\":\"12/15/2025\"}}}");
        HistoriesDetailsFragment histories = tab(launchPatient(), "Histories", HistoriesDetailsFragment.class);
        View root = histories.getView();
        waitUntil(() -> texts(root).contains("Polycystic kidney disease (mother)"));
        assertTrue(texts(root).toString(), texts(root).contains("Asthma"));

        RecyclerView social = findRecycler(root);
        waitUntil(() -> social.getAdapter() != null && social.getChildCount() > 0);
        assertTrue(texts(social).toString(), texts(social).containsAll(List.of("Former", "Cigarettes")));
    }

    @Test
    public void noFamilyHistorySaysNoRecordsFound() throws IOException {
        TestBackend.write("histories/1001", "{\"returnCode\":0,\"returnObject\":{\"familyHistory\":{},\"socialHistory\":{}}}");
        HistoriesDetailsFragment histories = tab(launchPatient(), "Histories", HistoriesDetailsFragment.class);
        View root = histories.getView();
        String noRecords = histories.getString(R.string.no_records_found);
        waitUntil(() -> requests("histories/1001") > 0 && texts(root.findViewById(R.id.renal_related_layout)).contains(noRecords));
        assertTrue(texts(root.findViewById(R.id.non_renal_layout)).contains(noRecords));
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
