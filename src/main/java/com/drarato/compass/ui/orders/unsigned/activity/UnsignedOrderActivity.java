/*
 * Hosts an UnsignedOrdersFragment in a toolbar screen with an up arrow, passes each connectivity
 * change on to it, and logs an analytics event when the up arrow is pressed. The result is set to
 * RESULT_OK during creation, so the caller receives OK however this screen is left, unless
 * something later sets a different result.
 */
package com.drarato.compass.ui.orders.unsigned.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.ui.BaseToolbarActivity;
import com.drarato.compass.ui.orders.unsigned.refuse.UnsignedOrdersFragment;

public class UnsignedOrderActivity extends BaseToolbarActivity {
    private UnsignedOrdersFragment contentFragment;
    private final String screenTag = UnsignedOrderActivity.class.getName();


    @Override
    public void onConnected(boolean isConnected) {
        super.onConnected(isConnected);
        // Every connectivity report, connected or not, goes to the fragment's onTimeout.
        // contentFragment is assigned only in onCreate, so this relies on the callback arriving
        // after creation.
        contentFragment.onTimeout();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content is built, so RESULT_OK is already in place even if the user
        // leaves at once.
        setResult(Activity.RESULT_OK);
        setContentView(R.layout.activity_toolbar_container);
        setToolbarTitle(getString(R.string.unsigned_order_screen_title));
        setHomeAsUpEnabled(true);

        contentFragment = UnsignedOrdersFragment.newInstance();
        addFragmentWithBackStack(contentFragment, screenTag, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the home item is logged; every item, home included, still goes on to the
            // superclass handler.
            AnalyticsTracker.Companion.getInstance().logEvent(
                    "header",
                    "unsigned_orders",
                    "button",
                    "back_arrow"
            );
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        // Returning true opts this screen in to whatever the base class does when this flag is
        // set.
        return true;
    }
}
