package com.drarato.compass.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.home.HomeTest;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.notes.activity.UnsignedNotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UnsignedNotesTest extends HomeTest {

    private static UnsignedNotesActivity open(HomeActivity home) {
        home.findViewById(R.id.dashboard_incomplete_notes).performClick();
        return next(UnsignedNotesActivity.class);
    }

    @Test
    public void aLocationOpensItsPatientsWithUnsignedNotes() throws IOException {
        TestBackend.write("incompletenotes/getall/provider/501", "{\"returnCode\":0,\"returnObject\":["
                + "{\"incompleteNotesCount\":2,\"locationID\":77,\"locationName\":\"Riverside Dialysis\",\"clinicID\":\"RIV-01\"},"
                + "{\"incompleteNotesCount\":1,\"locationID\":78,\"locationName\":\"Oakwood Dialysis\",\"clinicID\":\"OAK-02\"}]}");
        HomeActivity home = home();
        UnsignedNotesActivity notes = open(home);

        RecyclerView list = notes.findViewById(R.id.unsigned_notes_rv);
        waitUntil(() -> list.getChildCount() == 2);
        View oakwood = list.getChildAt(1);
        assertEquals("Oakwood Dialysis", ((TextView) oakwood.findViewById(R.id.location_name)).getText().toString());
        assertEquals("1", ((TextView) oakwood.findViewById(R.id.notes_count)).getText().toString());
        oakwood.performClick();
        assertTrue(notes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(notes).getResultIntent());
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("PatientsListFragment") != null);
        assertEquals(R.id.bottom_nav_patients,
                ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.home_bottom_navigation_view)).getSelectedItemId());
    }

    @Test
    public void noUnsignedNotesShowsTheEmptyState() throws IOException {
        TestBackend.write("incompletenotes/getall/provider/501", "{\"returnCode\":0,\"returnObject\":[]}");
        UnsignedNotesActivity notes = open(home());

        waitUntil(() -> notes.findViewById(R.id.no_notes_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedRequestShowsTheServersMessage() throws IOException {
        TestBackend.write("incompletenotes/getall/provider/501", "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Notes are unavailable\"}}");
        UnsignedNotesActivity notes = open(home());

        waitUntil(() -> banners(notes).contains("Notes are unavailable"));
        assertEquals(View.GONE, notes.findViewById(R.id.progress_bar).getVisibility());
    }
}
