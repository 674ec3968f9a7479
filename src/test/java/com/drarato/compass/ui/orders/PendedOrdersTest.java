package com.drarato.compass.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.filter.FilterDialog;
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity;
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailsFragment;
import com.drarato.compass.ui.patientdetails.pendedorders.PendedOrdersFragment;
import com.drarato.compass.ui.patientdetails.pendedorders.RemoveOrderDialogFragment;
import com.drarato.compass.ui.prescription.dialog.SignOrderConnectivityIssueDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

/**
 * The Orders tab of patient details: the patient's pended orders.
 */
@RunWith(RobolectricTestRunner.class)
public class PendedOrdersTest extends OrdersTest {
    private static final String PENDED = "order/pending/patient/1001/location/77";

    private static void writePended(String providers, String orders) throws IOException {
        TestBackend.write(PENDED, "{\"returnCode\":0,\"returnObject\":{\"providers\":[" + providers + "],"
                + "\"orderCategories\":[{\"name\":\"Fluid\",\"orders\":[" + orders + "]}]}}");
    }

    private static String order(int id, String text) {
        return "{\"pendingOrderID\":" + id + ",\"startsOnDate\":\"12/18/2026\",\"parameters\":[{\"text\":\"" + text + "\",\"dirty\":true}]}";
    }

    /** The Orders tab, once its fragment is up. */
    private static View ordersTab(PatientDetailsActivity details) {
        View[] tab = new View[1];
        waitUntil(() -> {
            PatientDetailsFragment header = (PatientDetailsFragment) details.getSupportFragmentManager()
                    .findFragmentByTag(PatientDetailsFragment.TAG);
            if (header == null || header.getView() == null) {
                return false;
            }
            details.selectTab("Orders");
            header.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof PendedOrdersFragment)
                    .findFirst().ifPresent(f -> tab[0] = f.getView());
            return tab[0] != null;
        });
        return tab[0];
    }

    private static void slideToSign(View slider) {
        View thumb = ((android.view.ViewGroup) slider).getChildAt(1);
        long time = SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, slider.getWidth(), 0, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, slider.getWidth(), 0, 0));
        advance(Duration.ofSeconds(1));
    }

    @Test
    public void filtersByPhysicianSignsAndRemovesOne() throws IOException {
        writePended("{\"providerMasterID\":501,\"name\":\"Ana Rivera\"},{\"providerMasterID\":502,\"name\":\"Ben Cole\"}",
                order(11, "EDW 70.5 kg") + "," + order(12, "Start in 1 treatment"));
        PatientDetailsActivity details = patientDetails();
        View tab = ordersTab(details);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // the category and its two orders
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals("Revise: EDW 70.5 kg", ((TextView) list.getChildAt(1).findViewById(R.id.order_text)).getText().toString());

        // sign with the second physician
        tab.findViewById(R.id.physician_spinner).performClick();
        FilterDialog filter = dialog(details, FilterDialog.class);
        RecyclerView physicians = filter.getView().findViewById(R.id.filter_options_list);
        waitUntil(() -> physicians.getChildCount() == 2);
        physicians.getChildAt(1).performClick();
        filter.getView().findViewById(R.id.apply_filter_tv).performClick();
        waitUntil(() -> "Ben Cole".contentEquals(((TextView) tab.findViewById(R.id.physician_spinner)).getText()));
        slideToSign(tab.findViewById(R.id.sign_stav));
        waitUntil(() -> requests("order/pending/1001/sign") == 1);
        assertEquals("{\"orderingProviderMasterId\":502,\"orderHeaderIds\":[11,12],\"locationMasterId\":77}",
                lastRequest("order/pending/1001/sign").body);

        // remove the first order
        waitUntil(() -> requests(PENDED) == 2 && list.getChildCount() == 3);
        TestBackend.write("order/remove/patient/1001/location/77/order/11", "{\"returnCode\":0,\"returnObject\":true}");
        list.getChildAt(1).performClick();
        RemoveOrderDialogFragment remove = dialog(details, RemoveOrderDialogFragment.class);
        remove.getView().findViewById(R.id.remove_btn).performClick();
        waitUntil(() -> requests("order/remove/patient/1001/location/77/order/11") == 1);
        // the list is reloaded
        waitUntil(() -> requests(PENDED) == 3);
    }

    private static boolean showsNoOrders(RecyclerView list) {
        return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.no_pending_orders_tv) != null;
    }

    @Test
    public void signErrorsOfferARetryThenToClearAllOrdersAfterWhichNoneAreLeft() throws IOException {
        TestBackend.write(PENDED, "{\"returnCode\":0,\"returnObject\":{\"orderingProvider\":{\"providerMasterID\":501,\"name\":\"Ana Rivera\"},"
                + "\"providers\":[],\"orderCategories\":[{\"name\":\"Fluid\",\"orders\":[" + order(21, "EDW 69 kg") + "]}]}}");
        writeSignErrors("Connectivity", "The pharmacy could not be reached.");
        PatientDetailsActivity details = patientDetails();
        View tab = ordersTab(details);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 2);

        slideToSign(tab.findViewById(R.id.sign_stav));
        waitUntil(() -> requests("order/pending/1001/sign") == 1);
        assertTrue(lastRequest("order/pending/1001/sign").body.contains("\"orderingProviderMasterId\":501"));
        SignOrderConnectivityIssueDialog connectivity = dialog(details, SignOrderConnectivityIssueDialog.class);
        assertEquals("The pharmacy could not be reached.", ((TextView) connectivity.getView().findViewById(R.id.dialog_desc_tv)).getText().toString());

        // the retry signs again, and the order turns out discontinued
        writeSignErrors("Discontinued", "The EDW order was discontinued.");
        connectivity.getView().findViewById(R.id.retry_btn).performClick();
        waitUntil(() -> requests("order/pending/1001/sign") == 2);
        ActionDialogFragment errors = dialog(details, ActionDialogFragment.class);
        assertEquals("The EDW order was discontinued.", ((TextView) errors.getView().findViewById(R.id.dialog_desc_tv)).getText().toString());

        TestBackend.write("order/remove/patient/1001/location/77", "{\"returnCode\":0,\"returnObject\":true}");
        TestBackend.write(PENDED, "{\"returnCode\":0,\"returnObject\":{\"providers\":[],\"orderCategories\":[]}}");
        errors.getView().findViewById(R.id.positive_btn).performClick();
        waitUntil(() -> requests("order/remove/patient/1001/location/77") == 1);
        waitUntil(() -> showsNoOrders(list));
    }

    private static void writeSignErrors(String key, String message) throws IOException {
        TestBackend.write("order/pending/1001/sign", "{\"returnCode\":0,\"returnObject\":{\"signedOrders\":0,"
                + "\"errors\":[{\"key\":\"" + key + "\",\"value\":\"" + message + "\"}]}}");
    }

    @Test
    public void aFailedLoadSaysSoAndShowsNoOrders() throws IOException {
        TestBackend.write(PENDED, "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Orders are unavailable\"}}");
        PatientDetailsActivity details = patientDetails();
        RecyclerView list = ordersTab(details).findViewById(R.id.recyclerView);
        waitUntil(() -> showsNoOrders(list) && banners(details).contains("Orders are unavailable"));
    }
}
