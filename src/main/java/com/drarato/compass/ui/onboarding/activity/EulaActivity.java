/*
 * Displays the licence agreement HTML fetched by an EulaPresenter in an EulaWebView and collects
 * the user's decision. onCreate reads the read-only flag, binds the views and builds the
 * presenter, and onResume asks the presenter for content each time; the EulaContentView callbacks
 * below then update the screen. Outside read-only mode, Agree stays disabled until the web view
 * reports the bottom has been reached, and pressing it hands acceptance to the presenter.
 * showEulaLoading continues to fingerprint sign-in when the hardware check passed, or else to
 * notification permission or home. Confirming the disagree dialog returns a result and closes the
 * screen.
 */
package com.drarato.compass.ui.onboarding.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarato.compass.R;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.onboarding.EulaContentResponse;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.EulaWebView;
import com.drarato.compass.ui.custom.fingerprint.FingerprintPresenter;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.home.activity.NotificationPermissionActivity;
import com.drarato.compass.ui.signin.contract.EulaContentView;
import com.drarato.compass.ui.signin.contract.EulaContract;
import com.drarato.compass.ui.eula.EulaSummaryDialog;
import com.drarato.compass.ui.onboarding.EulaPresenter;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.PrefHelper;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;

public class EulaActivity extends BaseActivity implements EulaContentView, View.OnClickListener,
        EulaWebView.OnScrollToBottomListener {

    private ImageView compassLogo;
    private EulaWebView eulaWebView;
    private EulaContract presenter;
    private Toolbar toolbar;
    private View contentLayout;
    private Button agreeButton;
    private Button disagreeButton;
    /**
     * Set from the EXTRA_IS_READ_ONLY extra. When true, the review text and the agree/disagree
     * footer are hidden and the buttons are not revealed after page load.
     */
    private boolean readOnly;

    private LinearLayout footerLayout;
    private TextView reviewText;
    private FrameLayout progressLayout;
    /**
     * Fragment tag for the disagree dialog, used to find and replace an earlier instance.
     */
    private final String TAG = EulaActivity.class.getName();
    /**
     * Replaced in onCreate by the fingerprint hardware check, and decides where showEulaLoading
     * sends the user.
     */
    private boolean fingerprintRequired = true;
    /**
     * The orientation last seen, so onConfigurationChanged recentres the logo only on a real
     * change.
     */
    private int orientation;

    private void updateLogoPosition() {
        if (toolbar != null && compassLogo != null) {
            // The listener removes itself on its first call, so each call of this method recentres
            // the logo once, after the next layout pass.
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (compassLogo != null) {
                        // Now toolbar size is measured and layout. We can safely get a usable toolbar width

                        int toolbarSize = toolbar.getWidth();
                        // Centres the logo using integer maths. A 1080 px toolbar and a 200 px
                        // logo give x = 540 - 100 = 440.
                        compassLogo.setX(toolbarSize / 2 - compassLogo.getWidth() / 2);
                    }
                }
            });
        }
    }

    private void readIntentExtras() {
        Intent bundle = getIntent();
        if (bundle != null) {
            // Defaults to false, so a launch without the extra shows the full accept flow.
            readOnly = bundle.getBooleanExtra("EXTRA_IS_READ_ONLY", false);
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.eula_toolbar);
        compassLogo = findViewById(R.id.eula_toolbar_compass_logo);
        contentLayout = findViewById(R.id.eula_content_layout);
        reviewText = findViewById(R.id.eula_review_tv);
        eulaWebView = findViewById(R.id.eula_content_wv);
        footerLayout = findViewById(R.id.eula_footer_layout);
        agreeButton = findViewById(R.id.agree_btn);
        disagreeButton = findViewById(R.id.disagree_btn);
        progressLayout = findViewById(R.id.progress_layout);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        // This uses readOnly, so readIntentExtras must run before bindViews.
        reviewText.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        footerLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        eulaWebView.setOnScrollToBottomListener(this);

        setupToolbar();
        configureWebView();
    }

    private void handleDialogResult(ActionDialogFragment dialog, int button) {
        // Button value 1 dismisses the dialog, returns RESULT_OK with eula_status set to true, and
        // closes the activity. Value 0 only dismisses, and any other value is ignored.
        switch (button) {
            case 1:
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws if the
                // activity state was already saved.
                dialog.dismissAllowingStateLoss();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("eula_status", true);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;

            case 0:
                dialog.dismissAllowingStateLoss();
                break;
        }
    }

    private void configureWebView() {
        if (eulaWebView != null) {
            final WebSettings webSettings = eulaWebView.getSettings();
            // getDimensionPixelSize yields pixels, which become the web view's default font size.
            webSettings.setDefaultFontSize(getResources()
                    .getDimensionPixelSize(R.dimen.eula_text_size));
            eulaWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // After each page load the buttons are shown, but Agree starts disabled at
                    // half opacity until onScrollToBottomChanged reports the bottom.
                    if (!readOnly && agreeButton != null && disagreeButton != null) {
                        agreeButton.setVisibility(View.VISIBLE);
                        agreeButton.setEnabled(false);
                        agreeButton.setAlpha(0.5f);

                        disagreeButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                        // No installed app can open this link, so it is not followed.
                    }
                    return true;
                }
            });
        }
    }

    private void initPresenter() {
        ApiEndpoints.RequestFactory factory = ApiEndpoints.RequestFactory;
        // Request objects come from ApiEndpoints.RequestFactory, and page-load timing is tracked
        // under the name eula.
        presenter = new EulaPresenter(this,
                this,
                factory.getEula(),
                factory.acceptEula(),
                new PageLoadTracker("eula"),
                new SchedulerTransformers());
    }

    private void setupToolbar() {
        if (toolbar != null) {
            // The title is cleared so the centred logo is the only heading in the toolbar.
            toolbar.setTitle("");
            updateLogoPosition();

            ViewCompat.setElevation(toolbar, getResources()
                    .getDimension(R.dimen.default_elevation));

            setSupportActionBar(toolbar);

            final ActionBar toolbarActionBar = getSupportActionBar();
            if (toolbarActionBar != null) {
                toolbarActionBar.setDisplayHomeAsUpEnabled(true);
                toolbarActionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                toolbarActionBar.setHomeActionContentDescription(R.string.navigate_up_content_description);
            }
        }
    }

    private void showDisagreeDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing an earlier dialog with the same tag means a repeated press replaces the dialog
        // instead of stacking a second one.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ActionDialogFragment dialogFragment = ActionDialogFragment.newInstanceWithPriority(
                getString(R.string.eula_dialog_title),
                getString(R.string.eula_dialog_desc),
                getString(R.string.eula_dialog_positive_btn),
                getString(R.string.eula_dialog_negative_btn),
                true);

        dialogFragment.setOnButtonClickListener(which -> {
            handleDialogResult(dialogFragment, which);
        });

        // Not cancelable, so tapping outside or pressing back does not close it; only its buttons
        // do.
        dialogFragment.setCancelable(false);
        dialogFragment.show(ft, TAG);
    }

    private void showSummaryDialog(String eulaSummary) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        EulaSummaryDialog.Factory factory = EulaSummaryDialog.Factory;
        DialogFragment dialogFragment = factory.newInstance(eulaSummary);
        // Cancelable, unlike the disagree dialog, and no lookup for an earlier instance is made
        // before showing it.
        dialogFragment.setCancelable(true);
        dialogFragment.show(ft, factory.getTag());
    }

    public static void start(@NonNull final Activity activity, boolean readOnly) {
        Intent intent = new Intent(activity, EulaActivity.class);
        // If an EulaActivity is already in the task, the activities above it are cleared and it is
        // reused instead of stacking a new one. The result comes back under request code 0.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_IS_READ_ONLY", readOnly);
        activity.startActivityForResult(intent, 0);
    }

    private void proceedAfterEula() {
        // A stored 0 for enableNotification sends the user to the notification permission screen
        // first; any other value goes straight home. In both cases, finish then closes this
        // screen.
        if (PrefHelper.getInstance().readInt("enableNotification") == 0) {
            NotificationPermissionActivity.start(this);
        } else {
            HomeActivity.start(this);
        }
        finish();
    }

    private void showMessageDialog(String mErrorMessage) {
        NotificationBanner.Builder builder = new NotificationBanner.Builder();
        builder.setTitle(getString(R.string.eula_title));
        builder.setMessage(mErrorMessage);
        builder.setDismissable(true);
        builder.setBackgroundColorRes(R.color.coral_pink);
        builder.setDuration(-2);
        builder.setType(2);
        builder.setListener(this);
        showPeekBar(builder);
    }

    @Override
    public void hideProgress() {
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showMessageDialog(errorMessage);
    }

    @Override
    public void showEulaLoading() {
        // The flag comes from the hardware check in onCreate. Supported hardware leads to
        // FingerPrintAuthActivity; otherwise proceedAfterEula picks the next screen. Both paths
        // close this activity.
        if (fingerprintRequired) {
            FingerPrintAuthActivity.start(this);
            finish();
        } else {
            proceedAfterEula();
        }
    }

    @Override
    public void showEulaContent(EulaContentResponse eulaContentResponse) {
        final EulaContentResponse.ReturnObject returnObject = eulaContentResponse.getReturnObject();
        eulaWebView.setBackgroundColor(getColor(android.R.color.transparent));
        // The HTML is Base64-encoded and loaded with the base64 encoding, so characters such as #
        // and % in the text are not read as URL syntax.
        final String data = Base64.encodeToString(returnObject.getEulaText().getBytes(), Base64.DEFAULT);
        eulaWebView.loadData(data, "text/html", "base64");

        // The summary dialog is offered only in the accept flow, and only when the response
        // carries a non-empty summary.
        if (!readOnly && !TextUtils.isEmpty(returnObject.getEulaSummary())) {
            showSummaryDialog(returnObject.getEulaSummary());
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        // title stays empty for any other view id, which skips the analytics event below.
        String title = "";
        switch (v.getId()) {
            case R.id.agree_btn:
                // Acceptance itself is left to the presenter; what follows arrives through the
                // view callbacks such as showEulaLoading or showErrorMessage.
                presenter.acceptEula();
                title = "i_agree";
                logEvent("sign_in", "eula", "button", getResources().getString(R.string.eula_agree));
                break;
            case R.id.disagree_btn:
                logEvent("sign_in", "eula", "button", getResources().getString(R.string.eula_disagree));
                showDisagreeDialog();
                title = "i_disagree";
                break;
        }
        if (!TextUtils.isEmpty(title)) {
            AnalyticsTracker.Companion.getInstance().logEvent("eula",
                    "sign_in", "button", title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets recentre on rotation. The cached orientation is updated first, so a repeat
        // of the same orientation does nothing.
        if (orientation != newConfig.orientation && UiUtils.isTablet(this)) {
            orientation = newConfig.orientation;
            updateLogoPosition();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        // Cached before any configuration change, so onConfigurationChanged has a baseline to
        // compare against.
        orientation = getResources().getConfiguration().orientation;
        fingerprintRequired = FingerprintPresenter.newInstance(this).checkHardwareSupport();
        // readIntentExtras comes before bindViews because view visibility depends on readOnly.
        // initPresenter comes last so the presenter exists before onResume requests content.
        readIntentExtras();
        bindViews();
        initPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history before it leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && eulaWebView.canGoBack()) {
            eulaWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Content is requested on every resume, not only on creation, so returning to the screen
        // asks for the agreement again.
        presenter.getEulaContent();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing from the toolbar sets no result, unlike the dialog path, which returns
        // RESULT_OK.
        finish();
        return false;
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }

    @Override
    public void showProgress() {
        // Hides the content behind the progress view until hideProgress shows it again.
        contentLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToBottomChanged(boolean atBottom) {
        // Agree is usable only while the web view reports the bottom. Scrolling back up disables
        // it and dims it to half opacity again.
        agreeButton.setEnabled(atBottom);
        agreeButton.setAlpha(atBottom ? 1.0f : 0.5f);
    }
}
