package com.drarato.compass.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.PrescriptionDetailsActivity;
import com.drarato.compass.ui.prescription.dialog.EdwValueDialog;
import com.drarato.compass.ui.prescription.dialog.OrderStatusWarningDialog;
import com.drarato.compass.ui.prescription.dialog.PendOrderWeightDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pending a new EDW from the fluid section screen of the sample patient.
 */
@RunWith(RobolectricTestRunner.class)
public class FluidOrderTest extends OrdersTest {
    private static final String VALIDATE = "order/validate/patient/1001/location/77/episodeofcare/2001/editableproperty/5";
    private static final String PEND = "dialysisorder/pendorder/patient/1001/episodeofcare/2001";

    /** The fluid screen with its editable EDW (70.5 kg), whose revision the backend validates so. */
    private static PrescriptionDetailsActivity fluidScreen(boolean delayAlert, String validation) throws IOException {
        TestBackend.write("patientdetails/hdfluid/patient/1001", "{\"returnCode\":0,\"returnObject\":{\"fluidLabs\":{\"header\":[],\"rows\":[]}}}");
        TestBackend.write("patientdetails/editableproperties/patient/1001/episodeofcare/2001", "{\"returnCode\":0,\"returnObject\":{"
                + "\"displayOrderDelayAlert\":" + delayAlert + ",\"editableProperties\":[{\"name\":\"EDW\",\"value\":\"70.5\",\"units\":\"kg\","
                + "\"editable\":true,\"editablePropertyId\":5,\"fhirResourceID\":\"edw-5\"},"
                + "{\"name\":\"Dialysate\",\"value\":\"2K\",\"editable\":false,\"editablePropertyId\":6}]}}");
        TestBackend.write(VALIDATE, "{\"returnCode\":0,\"returnObject\":{" + validation + "}}");
        PrescriptionDetailsActivity.startActivity(orderingHome(), "104", ElementType.Default, "1001", "Fluid", EPISODE, 1);
        PrescriptionDetailsActivity screen = next(PrescriptionDetailsActivity.class);
        waitUntil(() -> screen.findViewById(R.id.order_property_revise_iv) != null);
        assertEquals("70.5", ((TextView) screen.findViewById(R.id.order_property_value_tv)).getText().toString());
        screen.findViewById(R.id.order_property_revise_iv).performClick();
        waitUntil(() -> requests(VALIDATE) == 1);
        return screen;
    }

    private static final String VALID = "\"newEditablePropertyValue\":{\"editablePropertyId\":5,\"value\":\"70.5\"}";

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void enterWeight(PendOrderWeightDialog weight, String kg, String tenths) {
        ((EditText) weight.getView().findViewById(R.id.weight_kg)).setText(kg);
        ((EditText) weight.getView().findViewById(R.id.weight_kg_tenths)).setText(tenths);
    }

    @Test
    public void pendsANewEdwAndFinishes() throws IOException {
        TestBackend.write(PEND, "{\"returnCode\":0,\"returnObject\":{\"pendedOrderCount\":2}}");
        PrescriptionDetailsActivity screen = fluidScreen(false, VALID);
        PendOrderWeightDialog weight = dialog(screen, PendOrderWeightDialog.class);
        assertEquals("Current EDW: 70.5 kg", ((TextView) weight.getView().findViewById(R.id.pend_order_current_value)).getText().toString());
        enterWeight(weight, "68", "5");
        weight.getView().findViewById(R.id.pend_and_finish_order).performClick();

        waitUntil(() -> requests(PEND) == 1);
        assertEquals("{\"editablePropertyId\":5,\"editablePropertyValue\":\"68.5\",\"locationMasterId\":77,\"fhirResourceId\":\"edw-5\"}",
                lastRequest(PEND).body);
        waitUntil(screen::isFinishing);
        assertEquals(515, shadowOf(screen).getResultCode());
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("pended_orders_count", 0));
    }

    @Test
    public void withTheStartDelayAlertTheOrderIsPendedAndTheReminderTurnedOff() throws IOException {
        TestBackend.write(PEND, "{\"returnCode\":0,\"returnObject\":{\"pendedOrderCount\":1}}");
        PrescriptionDetailsActivity screen = fluidScreen(true, VALID);
        PendOrderWeightDialog weight = dialog(screen, PendOrderWeightDialog.class);
        enterWeight(weight, "69", "0");
        weight.getView().findViewById(R.id.pend_order).performClick();

        EdwValueDialog delay = dialog(screen, EdwValueDialog.class);
        delay.getView().findViewById(R.id.order_start_delay_remind_layout).performClick();
        delay.getView().findViewById(R.id.dialog_btn).performClick();
        waitUntil(() -> requests(PEND) == 1 && requests("usersetting/savedelayorderalertsetting") == 1);
        assertEquals("true", lastRequest("usersetting/savedelayorderalertsetting").body);
        assertTrue(lastRequest(PEND).body.contains("\"editablePropertyValue\":\"69.0\""));
        waitUntil(() -> banners(screen).contains("1 order pended"));
    }

    @Test
    public void anAlreadyPendedOrderIsClearedBeforeTheRevision() throws IOException {
        PrescriptionDetailsActivity screen = fluidScreen(false, VALID
                + ",\"errors\":[{\"key\":\"OrderAlreadyPended\",\"value\":\"An EDW order is already pended.\"}]");
        OrderStatusWarningDialog warning = dialog(screen, OrderStatusWarningDialog.class);
        assertEquals("An EDW order is already pended.",
                ((TextView) warning.getView().findViewById(R.id.order_pended_details_tv)).getText().toString());
        warning.getView().findViewById(R.id.clear_btn).performClick();
        waitUntil(() -> requests("order/remove/patient/1001/location/77") == 1);
        // then the revision goes on
        dialog(screen, PendOrderWeightDialog.class);
    }

    @Test
    public void aPropertyThatCannotBeEditedAndAFailedPendSaySo() throws IOException {
        TestBackend.write(PEND, "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"Order service unavailable\"}}");
        PrescriptionDetailsActivity screen = fluidScreen(false, VALID);
        PendOrderWeightDialog weight = dialog(screen, PendOrderWeightDialog.class);
        enterWeight(weight, "68", "5");
        weight.getView().findViewById(R.id.pend_order).performClick();
        waitUntil(() -> requests(PEND) == 1);
        waitUntil(() -> banners(screen).contains("Order service unavailable"));

        // the dialysate's tooltip
        ViewGroup properties = screen.findViewById(R.id.order_properties_layout);
        properties.getChildAt(1).findViewById(R.id.order_property_revise_iv).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(List.of("This order type cannot be edited."),
                allTexts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
    }
}
