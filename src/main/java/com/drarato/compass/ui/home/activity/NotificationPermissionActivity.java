/*
 * Asks the user whether to enable notifications: "allow" stores 1 and "not now" stores 2 under the
 * enableNotification preference, each logs an analytics event, and then HomeActivity replaces this
 * screen. Tablet padding is applied when the views are set up and again on each handled
 * configuration change.
 */
package com.drarato.compass.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.PrefHelper;
import com.drarato.compass.util.UiUtils;
import com.drarato.compass.ui.BaseActivity;

public class NotificationPermissionActivity extends BaseActivity implements View.OnClickListener {

    private TextView allowTextView;
    private TextView notNowTextView;
    private LinearLayout notificationContainer;
    private LinearLayout contentLayout;

    /**
     * Same launch pattern as HomeActivity.start: the caller and the same-affinity activities below
     * it are finished.
     */
    public static void start(@NonNull Activity activity) {
        Intent intent = new Intent(activity, NotificationPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);
        initViews();
    }

    protected void initViews() {
        allowTextView = findViewById(R.id.allow_tv);
        allowTextView.setOnClickListener(this);
        notNowTextView = findViewById(R.id.not_now_tv);
        notNowTextView.setOnClickListener(this);
        notificationContainer = findViewById(R.id.notification_container_rl);
        contentLayout = findViewById(R.id.content_ll);
        applyPadding();
    }

    /**
     * On tablets both layouts get padding_normal on the left and right; on phones only the outer
     * container is reset to zero, and the content layout keeps its existing padding.
     */
    private void applyPadding() {
        if (UiUtils.isTablet(this)) {
            int rightMarginRL = getResources().getDimensionPixelSize(R.dimen.padding_normal);
            int rightMarginLL = getResources().getDimensionPixelSize(R.dimen.padding_normal);
            notificationContainer.setPadding(rightMarginRL, 0, rightMarginRL, 0);
            contentLayout.setPadding(rightMarginLL, 0, rightMarginLL, 0);
        } else {
            notificationContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }

    @Override
    public void onClick(@NonNull View view) {
        AnalyticsTracker tracker = AnalyticsTracker.Companion.getInstance();
        // Ids other than the two buttons are ignored; "allow" logs its event after saving the
        // choice and "not now" before, and both events are logged.
        switch (view.getId()) {
            case R.id.allow_tv:
                saveChoiceAndFinish(1);
                tracker.logEvent("notifications", "sign_in", "button", "allow");

                break;

            case R.id.not_now_tv:
                AnalyticsTracker.Companion.getInstance().logEvent("notifications", "sign_in", "button", "not_now");
                saveChoiceAndFinish(2);
                break;
        }
    }

    private void saveChoiceAndFinish(int choice) {
        // The choice is written first, then home is launched and this screen finished.
        PrefHelper.getInstance().writeInt("enableNotification", choice);
        HomeActivity.start(this);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for changes the activity is declared to handle; padding is recomputed because
        // the activity is not recreated for them.
        super.onConfigurationChanged(newConfig);
        applyPadding();
    }
}
