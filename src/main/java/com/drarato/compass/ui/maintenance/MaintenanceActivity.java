/*
 * Shows maintenance HTML in a WebView on a screen that the back button cannot leave.
 * startMaintenance passes the HTML to onCreate through the "maintenance_content" extra, and
 * onCreate loads it into the WebView.
 */
package com.drarato.compass.ui.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.ui.BaseActivity;

public class MaintenanceActivity extends BaseActivity {
    private WebView contentWebView;
    private final String mimeType = "text/html; charset=UTF-8";

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return false;
    }

    public static void startMaintenance(@NonNull Activity activity, String content) {
        Intent intent = new Intent(activity, MaintenanceActivity.class);
        intent.putExtra("maintenance_content", content);
        // If a MaintenanceActivity already exists in the task, the activities above it are cleared
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored on this screen
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        contentWebView = findViewById(R.id.maintenance_content_wv);
        String maintenanceContent = getIntent().getStringExtra("maintenance_content");
        // The HTML is sent to loadData as Base64 so that characters such as '#' or '%' are not
        // read as URL syntax. On Android, getBytes() uses UTF-8 by default, which matches the
        // charset in mimeType.
        String encode = Base64.encodeToString(maintenanceContent.getBytes(), Base64.DEFAULT);
        contentWebView.loadData(encode,mimeType,"base64");
    }
}
