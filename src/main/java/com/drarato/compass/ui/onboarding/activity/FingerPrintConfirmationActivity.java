/*
 * Shows the screen that confirms fingerprint setup. Its single OK button logs an analytics event,
 * then opens the notification permission screen or home based on the same "enableNotification"
 * check as FingerPrintAuthActivity, and finishes.
 */
package com.drarato.compass.ui.onboarding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.home.activity.NotificationPermissionActivity;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.PrefHelper;

public class FingerPrintConfirmationActivity extends BaseActivity implements View.OnClickListener {

    private TextView okButton;

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        // Returns true for this BaseActivity hook, unlike the fingerprint setup screen, which
        // returns false.
        return true;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_confirmation);
        initViews();
    }


    private void initViews() {
        okButton = findViewById(R.id.ok_tv);
        okButton.setOnClickListener(this);
    }
    /**
     * Start fingerprint confirmation activity.
     * @param activity the parent activity
     */
    public static void start(@NonNull final Activity activity) {
        final Intent intent = new Intent(activity, FingerPrintConfirmationActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(@NonNull final View view) {
        final int id = view.getId();
        if (id == R.id.ok_tv) {
            AnalyticsTracker.Companion.getInstance().logEvent("sign_in", "sign_in", "button", "use_fingerprint");
            // A value of 0 opens the notification permission screen and anything else opens home.
            // The finish call below keeps Back from returning to this confirmation.
            if (PrefHelper.getInstance().readInt("enableNotification") == 0) {
                NotificationPermissionActivity.start(FingerPrintConfirmationActivity.this);
            } else {
                HomeActivity.start(FingerPrintConfirmationActivity.this);
            }
            finish();
        }
    }
}
