package com.drarato.compass.ui.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.network.CompassNotificationType;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.tableview.CustomTableView;
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment;
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment;
import com.drarato.compass.ui.prescription.dialog.ContactInformationDialog;
import com.drarato.compass.util.EventBus;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * What a section screen does on a tap: the HHD vitals tab, the access provider's contact card, a
 * lab comment, a column header folding its expanded column, the orders card's "View all" (and
 * back from it), and "Try again" on the data error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionActionsTest extends SectionTest {
    private static final String ACCESS = "patientdetails/access/patient/" + PATIENT + "/episodeofcare/" + EPISODE + "/modality/1";

    private static View shownText(PrescriptionDetailsActivity activity, String text) {
        waitForTexts(activity, text);
        return shown(activity.getWindow().getDecorView(), TextView.class).stream()
                .filter(view -> view.getText().toString().equals(text)).findFirst().get();
    }

    private static View dialogView(PrescriptionDetailsActivity activity, String tag) {
        DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(() -> (dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing());
        return dialog[0].getDialog().getWindow().getDecorView();
    }

    @Test
    public void hhdTreatmentsShowTheVitalsOnTheirTab() throws IOException {
        TestBackend.write("patientdetails/hhd-treatments/patient/" + PATIENT, answer("{\"treatmentsTable\":"
                + table("Run time", "180", "210") + ",\"vitalsTable\":" + table("Pulse", "72", "80") + "}"));
        PrescriptionDetailsActivity section = open("105", 2);
        waitForTexts(section, "Run time");

        TabLayout tabs = shown(section.getWindow().getDecorView(), TabLayout.class).get(0);
        tabs.getTabAt(1).select();

        waitForTexts(section, "Pulse", "72", "80");
    }

    @Test
    public void theAccessProviderOpensItsContactCard() throws IOException {
        TestBackend.write(ACCESS, answer("{\"details\":[{\"type\":\"Graft\",\"providerContactInfo\":{\"name\":\"Dr. Okafor\","
                + "\"role\":\"Vascular surgeon\",\"telecom\":[{\"telecomTypeDescriptorTypeID\":1,\"telecomTypeID\":1,"
                + "\"value\":\"555-0100\"}]}}]}"));
        PrescriptionDetailsActivity section = open("98", 1);
        waitForTexts(section, "Graft");

        section.findViewById(R.id.provider_iv).performClick();

        View card = dialogView(section, ContactInformationDialog.Companion.getTag());
        assertTrue(texts(card).containsAll(List.of("Dr. Okafor", "Vascular surgeon", "555-0100")));
    }

    @Test
    public void aLabCommentOpensInADialog() throws IOException {
        TestBackend.write("patientdetails/adequacy/patient/" + PATIENT + "/episodeofcare/" + EPISODE + "/modality/1",
                answer("[{\"adequacyLabs\":{\"header\":[{\"values\":[\"01/05/2026\"]}],\"rows\":[{\"name\":\"URR\",\"cells\":"
                        + "[{\"values\":[{\"value\":\"68\",\"comment\":\"Drawn after a short run\"}]}]}]}}]"));
        PrescriptionDetailsActivity section = open("99", 1);

        View cell = shownText(section, "68");
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();

        TextView comment = dialogView(section, InformationDialogFragment.Companion.getTag()).findViewById(R.id.information_tv);
        assertEquals("Drawn after a short run", comment.getText().toString());
    }

    @Test
    public void aColumnHeaderTapFoldsTheExpandedColumn() throws IOException {
        TestBackend.write("patientdetails/adequacy/patient/" + PATIENT + "/episodeofcare/" + EPISODE + "/modality/1",
                answer("[{\"adequacyLabs\":{\"header\":[{\"values\":[\"01/05/2026\"],\"details\":[{\"values\":[\"Pre\"]},"
                        + "{\"values\":[\"Post\"]}]}],\"rows\":[{\"name\":\"BUN\",\"cells\":[{\"values\":[{\"value\":\"65%\"}],"
                        + "\"details\":[{\"values\":[{\"value\":\"62\"}]},{\"values\":[{\"value\":\"21\"}]}]}]}]}}]"));
        PrescriptionDetailsActivity section = open("99", 1);
        waitForTexts(section, "Pre", "Post", "BUN", "62", "21");

        CustomTableView table = shown(section.getWindow().getDecorView(), CustomTableView.class).get(0);
        tap(table.getColumnHeaderRecyclerView(), table.getColumnHeaderRecyclerView().getChildAt(0));

        waitForTexts(section, "65%");
        assertFalse(texts(section.getWindow().getDecorView()).contains("62"));
    }

    /** Taps the item of a list as a finger does. */
    private static void tap(RecyclerView list, View item) {
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tryAgainDoesNotReloadASectionThatHasLoaded() throws IOException {
        String nutrition = "patientdetails/nutrition/patient/" + PATIENT + "/episodeofcare/" + EPISODE;
        TestBackend.write(nutrition, answer("{\"nutritionLabs\":" + table("Albumin", "3.9", "4.1") + "}"));
        PrescriptionDetailsActivity section = open("103", 1);
        waitForTexts(section, "Albumin", "3.9", "4.1");

        // another request of the app times out, and the user taps "Try again" on the dialog
        EventBus.Companion.getInstance().publish(CompassNotificationType.EVENT_TIMEOUT.getValue());
        dialogView(section, ActionDialogFragment.RETRY_ID).findViewById(R.id.positive_btn).performClick();
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);

        assertEquals(1, requests(nutrition));
    }

    @Test
    public void viewAllOrdersOpensTheMedications() throws IOException {
        TestBackend.write(ACCESS, answer("{\"details\":[],\"activeAntibioticOrders\":[{\"summary\":\"Cefazolin 2 g\"}]}"));
        PrescriptionDetailsActivity section = open("98", 1);

        shownText(section, section.getString(R.string.view_all_medications_link)).performClick();

        waitUntil(() -> section.getSupportFragmentManager().findFragmentByTag(MedicationDetailsFragment.canonicalName) != null);
        assertEquals(section.getString(R.string.medications), ((TextView) section.findViewById(R.id.toolbar_title)).getText().toString());

        section.onBackPressed();
        waitUntil(() -> section.getSupportFragmentManager().findFragmentByTag(MedicationDetailsFragment.canonicalName) == null);
        assertEquals("Section", ((TextView) section.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
