/*
 * Shows the What's New page as HTML in a WebView, under a toolbar with a centred logo and a close
 * button. onCreate reads the acknowledged flag and item ID from the launch intent, binds the
 * views, builds a WhatsNewPresenterImpl with the fetch and acknowledge tasks, and asks it to load
 * content. The presenter then drives this activity through the WhatsNewView calls, showing
 * progress, content, an empty state or an error banner. When content arrives, the item is
 * acknowledged unless the intent marked it as seen or carried no ID.
 */
package com.drarato.compass.ui.home.whatsnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.drarato.compass.R;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.onboarding.WhatsNewAcknowledgedResponse;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;

public class WhatsNewActivity extends BaseActivity implements WhatsNewView {

    private Toolbar toolbar;
    private ImageView toolbarLogo;
    private WebView webView;
    private WhatsNewPresenter presenter;
    private FrameLayout progressLayout;
    private LinearLayout noContentLayout;
    private boolean whatsNewAcknowledged;
    private int whatsNewId;
    private int orientation;

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }

    private void initPresenter() {
        ApiEndpoints.RequestFactory factory = ApiEndpoints.RequestFactory;
        WhatsNewContentPresenter getWhatsNewTask = factory.getWhatsNew();
        WhatsNewAcknowledgeTask acknowledgeWhatsNewTask = factory.acknowledgeWhatsNew();
        // The activity is passed both as the Context and as the view the presenter calls back. The
        // page tracker is labelled "whats_new".
        presenter = new WhatsNewPresenterImpl(this, this, getWhatsNewTask, acknowledgeWhatsNewTask,
                                              new SchedulerTransformers(), new PageLoadTracker("whats_new"));
    }

    private void setupToolbar() {
        if (toolbar != null) {
            toolbar.setTitle("");
            updateLogoPosition();
            ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.default_elevation));
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                actionBar.setHomeActionContentDescription(R.string.navigate_up_content_description);
            }

        }
    }

    public static void launch(@NonNull final Activity activity, WhatsNewAcknowledgedResponse.ReturnObject returnObject) {
        Intent intent = new Intent(activity, WhatsNewActivity.class);
        // CLEAR_TOP and SINGLE_TOP together bring an existing instance in the task to the top and
        // clear the activities above it, instead of stacking a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null returnObject adds no extras, so readIntentExtras falls back to false and 0 and no
        // acknowledgement is sent.
        if (null != returnObject) {
            intent.putExtra("whats_new_acknowledged", returnObject.getAcknowledged());
            intent.putExtra("whats_new_id", returnObject.getWhatsNewID());
        }

        activity.startActivity(intent);
    }

    private void updateLogoPosition() {
        if (toolbar != null && toolbarLogo != null) {
            // Widths are zero until layout runs, so the centring waits for the next global layout
            // and removes its listener so it fires once per call. For example, a 1080 px toolbar
            // and a 200 px logo put the logo at x = 540 - 100 = 440.
            toolbar.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (toolbarLogo != null) {
                                int logoX = ((toolbar.getWidth() / 2) - (toolbarLogo.getWidth() / 2));
                                toolbarLogo.setX(logoX);
                            }
                        }
                    });
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            whatsNewAcknowledged = intent.getBooleanExtra("whats_new_acknowledged", false);
            whatsNewId = intent.getIntExtra("whats_new_id", 0);
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarLogo = findViewById(R.id.toolbar_logo);
        webView = findViewById(R.id.whats_new_content_wv);
        progressLayout = findViewById(R.id.progress_layout);
        noContentLayout = findViewById(R.id.no_content_layout);
        setupToolbar();
    }

    @Override
    public void hideProgress() {
        // Progress and web content swap visibility here, and showProgress does the reverse.
        webView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMessage(final String errorHint) {
        // The banner wording and type depend on network availability: a server error when a
        // network is available, and no connection when it is not.
        boolean isInternetAvailable = LegacyNetworkUtils.isNetworkAvailable(this);
        NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setTitle(getString(isInternetAvailable ? R.string.server_error_title : R.string.no_internet_connection_title));
        builder.setMessage(getString(isInternetAvailable ? R.string.server_error_message : R.string.no_internet_connection_message));
        builder.setDuration(-2);
        builder.setType(isInternetAvailable ? 2 : 0);
        builder.setDismissable(true);
        builder.setBackgroundColorRes(R.color.coral_pink);
        builder.setListener(this);
        showPeekBar(builder);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void showWebContent(final String html) {
        // An ID of 0 is the default when the intent carries no ID, and it is never acknowledged.
        // The presenter also skips items already marked acknowledged.
        if (0 != whatsNewId) {
            presenter.acknowledge(whatsNewAcknowledged, whatsNewId);
        }
        webView.setBackgroundColor(getColor(android.R.color.transparent));
        webView.getSettings().setJavaScriptEnabled(true);
        // Base64 lets loadData take the markup without escaping characters such as '#' or '%'.
        // getBytes uses the platform default charset.
        String encodedHtml = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
        webView.loadData(encodedHtml, "text/html", "base64");
    }

    @Override
    public void showEmptyState() {
        // This only reveals the no-content layout. The visibility of the web view and progress
        // layout is left to hideProgress and showProgress.
        noContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets re-centre the logo, and only when the orientation differs from the one
        // recorded in onCreate or here.
        if (orientation != newConfig.orientation && UiUtils.isTablet(this)) {
            orientation = newConfig.orientation;
            updateLogoPosition();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        // This value is recorded so onConfigurationChanged can detect a real orientation change.
        orientation = getResources().getConfiguration().orientation;
        // The extras must be read before loadContent, since showWebContent uses them. The views
        // are bound before the presenter can call back into them.
        readIntentExtras();
        bindViews();
        initPresenter();
        presenter.loadContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter holds this activity as its view, and its release clears that reference.
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            // Only the home (close) button is logged. Every item still goes to the superclass.
            AnalyticsTracker.Companion.getInstance().logEvent("header", "whats_new", "button", "close");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {
        webView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }
}
