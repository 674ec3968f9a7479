package com.drarato.compass.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import android.widget.CheckBox;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.orders.unsigned.activity.UnsignedOrderActivity;
import com.drarato.compass.ui.orders.unsigned.refuse.RefuseOrdersDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

/**
 * The unsigned orders screen, from the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsignedOrdersTest extends OrdersTest {

    private static String order(String id, String lastName, String description) {
        return "{\"id\":\"" + id + "\",\"patientFirstName\":\"Ana\",\"patientLastName\":\"" + lastName + "\","
                + "\"patientGender\":\"F\",\"patientDateOfBirth\":\"1960-01-02T00:00:00\",\"locationName\":\"Riverside Dialysis\","
                + "\"orderDescription\":\"" + description + "\",\"orderAgeDisplayValue\":\"2d\",\"inRange\":true}";
    }

    private static void writeOrders(String path, String... orders) throws IOException {
        TestBackend.write(path, "{\"returnCode\":0,\"returnObject\":{\"groupCount\":" + orders.length
                + ",\"totalCount\":" + orders.length + ",\"orders\":[" + String.join(",", orders) + "]}}");
    }

    private static UnsignedOrderActivity unsignedOrders() {
        HomeActivity home = home();
        waitUntil(() -> home.findViewById(R.id.dashboard_unsigned_orders) != null);
        home.findViewById(R.id.dashboard_unsigned_orders).performClick();
        return next(UnsignedOrderActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSearchesSignsAndRefusesWithAReason() throws IOException {
        writeOrders("order", order("o-1", "Stone", "Heparin 1000 units"), order("o-2", "Vale", "EPO 4000 units"));
        UnsignedOrderActivity screen = unsignedOrders();
        RecyclerView list = screen.findViewById(R.id.unsigned_order_recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Stone, Ana", text(list.getChildAt(0), R.id.patient_name_tv));
        assertEquals("2 orders", text(screen.findViewById(R.id.unsigned_order_layout), R.id.order_count_tv));

        // the search, after its half-second pause
        writeOrders("order/searchunsigned", order("o-2", "Vale", "EPO 4000 units"));
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("Vale", false);
        advance(Duration.ofMillis(500));
        waitUntil(() -> requests("order/searchunsigned") == 1 && list.getChildCount() == 1);
        assertTrue(lastRequest("order/searchunsigned").body.contains("\"searchQuery\":\"Vale\""));

        // select the order and sign it
        list.getChildAt(0).findViewById(R.id.unsigned_order_layout).performClick();
        waitUntil(() -> screen.findViewById(R.id.sign_orders_btn).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.sign_orders_btn).performClick();
        waitUntil(() -> requests("order/sign") == 1);
        assertEquals("[\"o-2\"]", lastRequest("order/sign").body);

        // select it again and refuse it as entered in error
        waitUntil(() -> requests("order/searchunsigned") == 2 && list.getChildCount() == 1
                && !((CheckBox) list.getChildAt(0).findViewById(R.id.order_cb)).isChecked());
        list.getChildAt(0).findViewById(R.id.unsigned_order_layout).performClick();
        waitUntil(() -> screen.findViewById(R.id.sign_order_banner).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.refuse_orders_btn).performClick();
        RefuseOrdersDialogFragment refuse = dialog(screen, RefuseOrdersDialogFragment.class);
        RecyclerView reasons = refuse.getView().findViewById(R.id.refuse_orders_rv);
        waitUntil(() -> reasons.getChildCount() == 4);
        reasons.getChildAt(1).findViewById(R.id.refuse_orders_item_container).performClick();
        refuse.getView().findViewById(R.id.refuse_orders_continue_btn).performClick();
        waitUntil(() -> requests("order/refuse") == 1);
        assertEquals("{\"reason\":2,\"orderIds\":[\"o-2\"]}", lastRequest("order/refuse").body);
    }

    @Test
    public void deselectingTheLastOrderHidesTheBannerAndAnEmptySearchSaysSo() throws IOException {
        writeOrders("order", order("o-1", "Stone", "Heparin 1000 units"));
        UnsignedOrderActivity screen = unsignedOrders();
        RecyclerView list = screen.findViewById(R.id.unsigned_order_recycler_view);
        waitUntil(() -> list.getChildCount() == 1);
        View banner = screen.findViewById(R.id.sign_order_banner);
        list.getChildAt(0).findViewById(R.id.unsigned_order_layout).performClick();
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.unsigned_order_layout).performClick();
        waitUntil(() -> banner.getVisibility() == View.GONE);

        writeOrders("order/searchunsigned");
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("Nobody", false);
        advance(Duration.ofMillis(500));
        waitUntil(() -> screen.getString(R.string.unsigned_order_no_search_results_message).equals(text(screen.getWindow().getDecorView(), R.id.no_order_tv)));

        // clearing the search reloads the list, which fails
        TestBackend.write("order", "{\"status\":500,\"body\":{\"returnCode\":1,\"returnMessage\":\"down\"}}");
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("", false);
        advance(Duration.ofMillis(500));
        waitUntil(() -> screen.getString(R.string.unable_to_retrieve_orders).equals(text(screen.getWindow().getDecorView(), R.id.no_order_tv)));
    }

    @Test
    public void anEmptyListSaysThereAreNoUnsignedOrders() throws IOException {
        writeOrders("order");
        UnsignedOrderActivity screen = unsignedOrders();
        waitUntil(() -> screen.getString(R.string.unsigned_emp_view_text).equals(text(screen.getWindow().getDecorView(), R.id.no_order_tv)));
    }
}
