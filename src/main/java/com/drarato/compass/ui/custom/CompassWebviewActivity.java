/*
 * Shows one web page in a WebView. start puts the URL into the launch intent under the key
 * webview_url, and onCreate reads it back. setupWebView then enables JavaScript, installs a client
 * and loads the URL if it is not empty. The client keeps every link inside the same WebView,
 * showing the progress bar when a page starts and hiding it when the page finishes.
 */
package com.drarato.compass.ui.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.ui.BaseActivity;

import org.jsoup.Jsoup;

/* The CompassWebview is an activity that extends the common BaseActivity class and
*  loads a webview for miscellaneous web pages */

public class CompassWebviewActivity extends BaseActivity {

    public static final String TAG = CompassWebviewActivity.class.getName();
    @Nullable
    private String url;
    private ProgressBar progressBar;

    public static void start(@NonNull Activity context, String url) {

        Intent intent = new Intent(context, CompassWebviewActivity.class);
        intent.putExtra("webview_url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // A missing extra gives null here, which setupWebView treats like an empty URL.
        url = getIntent().getStringExtra("webview_url");
        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webview_progress);
        setupWebView(webView);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(final WebView webView) {
        WebClient client = new WebClient();
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing or empty URL leaves the WebView blank and the progress bar untouched.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return false;
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
            // Loading the link here and returning true keeps navigation in this WebView instead of
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            // Jsoup.clean with an empty safelist strips any HTML tags from the URL text before it
            // is passed on.
            super.onPageStarted(view, Jsoup.clean(url, org.jsoup.safety.Safelist.none()), favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
            super.onPageFinished(view, url);
        }
    }
}
