/*
 * Shows the privacy policy as a web page inside a WebView. onCreate sets up the view and then
 * loads the page when the network is available; otherwise it shows a dismissable no-internet
 * banner. The Back key walks back through the page history before it leaves the activity.
 */
package com.drarato.compass.ui.onboarding.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.util.LegacyNetworkUtils;

public class PrivacyPolicyActivity extends BaseActivity {

    private WebView webView;

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initViews();
        loadPrivacyPolicy();
    }

    private void initViews() {
        webView = findViewById(R.id.privacy_policy_wv);
        configureWebView();
    }

    /**
     * Configure WebView.
     */
    private void configureWebView() {
        // Check WebView availability
        if (webView != null) {
            final WebSettings settings = webView.getSettings();
            // The default font size comes from the eula_text_size dimension resource, read as a
            // pixel size.
            settings.setDefaultFontSize(getResources().getDimensionPixelSize(R.dimen.eula_text_size));
            // A plain WebViewClient keeps links that are followed inside this WebView instead of
            // handing them to a browser app.
            webView.setWebViewClient(new WebViewClient());
        }
    }
    /**
     * Start PP activity.
     * @param activity the parent activity
     */
    public static void start(@NonNull final Activity activity) {
        final Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        // If this activity is already in the task, CLEAR_TOP removes the activities above it and
        // SINGLE_TOP reuses that instance rather than creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
    /**
     * Load privacy policy html.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPrivacyPolicy() {
        // Check Network connectivity
        if (LegacyNetworkUtils.isNetworkAvailable(this)) {
            // JavaScript is switched on only on the online path, just before the page loads.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://company.example/privacy-policy0/");
        } else {
            showNoInternetMessage();
        }
    }

    /**
     * Display no internet connection peek bar.
     */
    public void showNoInternetMessage() {
        final NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setTitle(getString(R.string.no_internet_connection_title));
        builder.setMessage(getString(R.string.no_internet_connection_message));
        builder.setDuration(-2);
        builder.setType(0);
        builder.setDismissable(true);
        builder.setBackgroundColorRes(R.color.coral_pink);
        showPeekBar(builder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the WebView reference after the activity is destroyed.
        webView = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Check if the key event was the Back button and
        // if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history,
        // bubble up to the default system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
