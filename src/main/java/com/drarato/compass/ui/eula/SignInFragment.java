/*
 * Sign-in screen that reads a username and password, checks them locally and passes non-empty
 * values to a SignInPresenter, which reports back through the SignInView callbacks: progress,
 * field errors, banners and the final result. The presenter is built in onAttach, registers its
 * receiver once views are bound, starts its inactivity service on each onResume and is released in
 * onDestroyView. A single NotificationBanner.Builder made in bindViews is reconfigured before each
 * banner is shown, and the connectionLost flag links a lost-connection banner to the later
 * restored one. Dialogs are added through the host activity's fragment manager, and on rooted
 * devices or emulators tapping the logo fills the fields from a fixed list of test accounts.
 */
package com.drarato.compass.ui.eula;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.application.remotesupport.RemoteSupportListener;
import com.drarato.compass.application.remotesupport.RemoteSupportManager;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.CompassWebviewActivity;
import com.drarato.compass.ui.custom.fingerprint.FingerprintAuthManager;
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper;
import com.drarato.compass.ui.custom.fingerprint.FingerprintPresenter;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.ui.onboarding.activity.PrivacyPolicyActivity;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.ui.signin.contract.SignInView;
import com.drarato.compass.ui.onboarding.SignInPresenter;
import com.drarato.compass.ui.support.HelpSupportDialog;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.RootDetector;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One object serves as the click, text, focus, touch and banner listener for every view, so
 * onClick and onFocusChange tell sources apart by view id.
 */
public class SignInFragment extends BaseFragment implements SignInView, View.OnClickListener,
        TextWatcher, View.OnFocusChangeListener, View.OnTouchListener, NotificationBanner.BannerListener {
    /**
     * Also used as the fragment tag for each dialog this screen adds.
     */
    public static final String TAG = SignInFragment.class.getName();
    /**
     * Pairs the CALL_PHONE request made in dialSupportNumber with its answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextView signInButton;
    private TextView contactSupportLink;
    private TextView privacyPolicyLink;
    private TextView forgotPasswordLink;
    private ImageView logoImage;
    private ProgressBar progressBar;
    private TextView versionInfoText;
    /**
     * Set in onAttach only when the context is a FragmentActivity; dialogs, window flags and
     * dialing are skipped while it is null.
     */
    private FragmentActivity activity;
    @Nullable
    private SignInPresenter presenter;
    /**
     * Filled only by loadTestAccounts, which runs only on rooted devices or emulators; null
     * elsewhere.
     */
    private Map<String, String> testAccounts;
    /**
     * Current position in testAccounts; fillNextTestAccount advances it and replaces it once it is
     * exhausted.
     */
    private Iterator<Map.Entry<String, String>> theIterator;
    /**
     * Set by the host through setRemoteSupportListener and dropped in onDestroyView so a destroyed
     * view keeps no reference to it.
     */
    private RemoteSupportListener remoteSupportListener;
    /**
     * Created in bindViews, so the banner methods rely on the view having been bound first.
     */
    private NotificationBanner.Builder alertHelper;

    /**
     * Set when the lost-connection banner is shown and cleared after the restored banner, so
     * onConnectionRestored reacts only after an actual loss.
     */
    private boolean connectionLost;

    private void showForgotPasswordDialog() {
        if (activity == null) return;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        final ActionDialogFragment forgotDialog = ActionDialogFragment
                .newInstanceWithPriority(getString(R.string.title_forgot_password),
                        getString(R.string.msg_forgot_password), getString(R.string.password),
                        getString(R.string.username), false);
        // The dialog instance is captured so the handler can dismiss this exact dialog after
        // reading which button was pressed.
        forgotDialog.setOnButtonClickListener(i -> handleForgotDialogResult(forgotDialog, i));
        forgotDialog.setCancelable(true);
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity has
        // saved its state.
        ft.add(forgotDialog, TAG).commitAllowingStateLoss();
    }

    /**
     * Shown from onViewCreated when RootDetector reports a rooted device; it cannot be cancelled,
     * so only its own buttons close it.
     */
    private void showJailbreakWarning() {
        if (activity == null) return;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        DialogFragment dialogFragment = ActionDialogFragment.newInstance(
                getString(R.string.eula_dialog_title), getString(R.string.jail_broken_warning));
        dialogFragment.setCancelable(false);
        dialogFragment.show(ft, TAG);
    }

    private void showConnectionLostAlert() {
        // Set before showing so a later onConnectionRestored knows a restored banner is due.
        connectionLost = true;
        alertHelper.setBackgroundColorRes(R.color.coral_pink);
        configureNetworkBanner(alertHelper);
        showPeekBar(alertHelper);
    }

    private void showErrorBanner(String message) {
        alertHelper.setBackgroundColorRes(R.color.coral_pink);
        // An empty message or the literal "network_error" (any case) gets the network banner with
        // its connectivity check; any other text is shown as it is.
        if (TextUtils.isEmpty(message) || message.equalsIgnoreCase("network_error")) {
            configureNetworkBanner(alertHelper);
        } else {
            configureGenericBanner(alertHelper, message);
        }

        showPeekBar(alertHelper);
    }

    private void configureGenericBanner(@NonNull NotificationBanner.Builder helper, @NonNull String message) {
        // Only the wrong-credentials message has its title cleared; other messages leave the title
        // the builder already holds.
        if (message.contentEquals(getString(R.string.wrong_username_pswd))) {
            helper.setTitle(null);
        }

        helper.setMessage(message);
        helper.setActionText(getString(R.string.ok));
        helper.setDuration(-2);
        helper.setType(2);
    }

    private void configureNetworkBanner(@NonNull NotificationBanner.Builder helper) {
        boolean hasInternet = LegacyNetworkUtils.isNetworkAvailable(getContext());
        helper.setActionText(null);
        helper.setDismissable(true);
        // The same connectivity check selects title, message and type, so with a network the
        // banner reads as a server error and without one as a missing connection.
        helper.setTitle(getString(hasInternet ? R.string.server_error_title : R.string.no_internet_connection_title));
        helper.setMessage(getString(hasInternet ? R.string.server_error_message : R.string.no_internet_connection_message));
        helper.setDuration(-2);
        helper.setType(hasInternet ? 2 : 0);
    }

    private void dialSupportNumber() {
        if (activity == null) return;
        // Without CALL_PHONE the dial is postponed; onRequestPermissionsResult dials once the user
        // grants it.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
        } else {
            AndroidUtils.dial(activity, getString(R.string.contact_number));
        }
    }

    @NonNull
    private Iterator<Map.Entry<String, String>> createCredentialsIterator() {
        // Always a fresh iterator over the current map, so iteration restarts at the first entry.
        return testAccounts.entrySet().iterator();
    }

    private void setupTestAccounts() {
        // Test accounts and the logo shortcut exist only when AndroidUtils reports a rooted device
        // or an emulator; otherwise the logo stays without a click listener.
        if (AndroidUtils.isRooted() || AndroidUtils.isEmulator()) {
            loadTestAccounts();
            theIterator = createCredentialsIterator();
            logoImage.setOnClickListener(this::fillNextTestAccount);
        }
    }

    private void attemptSignIn() {
        // Both fields are reset to their default state first, so only the checks below decide
        // which errors remain.
        usernameLayout.setError(null);
        usernameLayout.setHintTextAppearance(R.style.CustomHintDefault);
        passwordLayout.setError(null);
        passwordLayout.setHintTextAppearance(R.style.CustomHintDefault);

        // Password is checked before username, so with both empty both fields show the error and
        // nothing is sent.
        if (passwordInput.getText().toString().isEmpty()) {
            passwordLayout.setError(getString(R.string.please_fill_in_all_fields));
            passwordLayout.setHintTextAppearance(R.style.CustomHintError);
        }

        if (usernameInput.getText().toString().isEmpty()) {
            usernameLayout.setError(getString(R.string.please_fill_in_all_fields));
            usernameLayout.setHintTextAppearance(R.style.CustomHintError);
        } else if (!usernameInput.getText().toString().isEmpty() &&
                !passwordInput.getText().toString().isEmpty() && canShowUi()) {
            UiUtils.hideKeyboard(activity);
            // The username is trimmed and the password is not, e.g. "  alice " and " pw " are sent
            // as "alice" and " pw ".
            submitCredentials(usernameInput.getText().toString().trim(),
                    passwordInput.getText().toString());
        }
    }

    // Cycles through the test accounts, clearing the fields once all have been shown
    private void fillNextTestAccount(View view) {
        // With nine accounts, taps one to nine fill them in map order; the tenth finds the
        // iterator exhausted, makes a new one and leaves both strings empty so the fields clear;
        // the eleventh fills the first account again.
        String username = "", password = "";
        if (theIterator.hasNext()) {
            Map.Entry<String, String> credential = theIterator.next();
            username = credential.getKey();
            password = credential.getValue();
        } else {
            theIterator = createCredentialsIterator();
        }
        usernameInput.setText(username);
        passwordInput.setText(password);
    }

    /**
     * Button 0 asks the presenter with argument 2 and button 1 with argument 1; any other value
     * leaves the dialog open and sends nothing.
     */
    private void handleForgotDialogResult(ActionDialogFragment forgotDialog, int which) {
        if (which == 0) {
            forgotDialog.dismissAllowingStateLoss();
            if (presenter != null) {
                presenter.requestForgotPassword(2);
            }
        } else if (which == 1) {
            forgotDialog.dismissAllowingStateLoss();
            if (presenter != null) {
                presenter.requestForgotPassword(1);
            }
        }
    }

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    private void loadTestAccounts() {
        // A LinkedHashMap keeps insertion order, so logo taps go through the accounts in the order
        // written here.
        testAccounts = new LinkedHashMap<>();
        testAccounts.put("test_user_01", "<SECRET_1>");
        testAccounts.put("test_user_02", "<SECRET_1>");
        testAccounts.put("test_user_03", "<SECRET_1>");
        testAccounts.put("test_user_04", "<SECRET_1>");
        testAccounts.put("test_user_05", "<SECRET_1>");
        testAccounts.put("test_user_06", "<SECRET_1>");
        testAccounts.put("test_user_07", "<SECRET_1>");
        testAccounts.put("test_user_08", "<SECRET_2>");
        testAccounts.put("test_user_09", "<SECRET_2>");
    }

    /**
     * A new presenter is built on each attach with this fragment as its view; if activity was not
     * set it receives null.
     */
    private void initPresenter() {
        presenter = new SignInPresenter(activity, this, AppSession.getInstance(),
                new PageLoadTracker("sign in"), AnalyticsTracker.Companion.getInstance(),
                ApiEndpoints.RequestFactory.requestToken(), ApiEndpoints.RequestFactory.getUrl(),
                new SchedulerTransformers(), ProviderHubApplication.pushNotificationsManager);
    }

    private void showContactSupportDialog() {
        if (activity == null) return;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        final HelpSupportDialog supportDialog = HelpSupportDialog.newInstance();
        AnalyticsTracker.Companion.getInstance().logEvent("contact_support",
                "sign_in", "button",
                "");
        // The neutral button, which starts remote support, is enabled only while no remote support
        // session is connected.
        supportDialog.setNeutralEnabled(!RemoteSupportManager.getInstance().isSessionConnected());
        supportDialog.setListener(new HelpSupportDialog.Listener() {
            @Override
            public void onPositiveClick() {
                dialSupportNumber();
                AnalyticsTracker.Companion.getInstance().logEvent("contact_support",
                        "sign_in", "click_to_call",
                        "call_now");
            }

            @Override
            public void onNeutralClick() {
                // The neutral click notifies the host only if it registered a listener, then
                // closes the dialog.
                if (remoteSupportListener != null) {
                    remoteSupportListener.onRemoteSupportChanged();
                }
                supportDialog.dismiss();
                AnalyticsTracker.Companion.getInstance().logEvent("contact_support",
                        "sign_in", "button",
                        "start_support_session");
            }
        });

        supportDialog.setCancelable(true);
        ft.add(supportDialog, TAG).commitAllowingStateLoss();
    }

    /**
     * Public so other callers can reset the form; it does nothing once canShowUi is false.
     */
    public void clearCredentials() {
        if (canShowUi()) {
            usernameInput.setText("");
            passwordInput.setText("");

            // Without a stored encryption key in the session, fingerprint state is reset, but only
            // when the device has enrolled fingerprints.
            if (AppSession.getInstance().getEncryptionKey() == null) {
                FingerprintPresenter manager =
                        FingerprintPresenter.newInstance(activity);
                if (manager.checkEnrolledFingerprints()) {
                    FingerprintAuthManager.getInstance().reset();
                }
            }

            // A fingerprint presenter is started after clearing whether or not the reset above
            // ran.
            FingerprintPresenter.newInstance(activity).start();
        }
    }

    public void showKeyboard() {
        passwordInput.requestFocus();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_FORCED keeps the keyboard open after focus moves to the password field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    @Override
    public void onConnectionRestored() {
        // Without an earlier lost-connection banner nothing is shown, so repeated restore events
        // after one loss produce a single restored banner.
        if (connectionLost) {

            alertHelper.setTitle(null);
            alertHelper.setMessage(getString(R.string.connection_has_been_restored_message));
            alertHelper.setDismissable(true);
            alertHelper.setBackgroundColorRes(R.color.transplant_status_on_list);
            alertHelper.setDuration(0);
            alertHelper.setType(1);
            // Registering this fragment lets onShown and onDismissed set the shared
            // NotificationBanner.paused flag for this banner.
            alertHelper.setListener(this);

            showPeekBar(alertHelper);
            connectionLost = false;
        }
    }

    @Override
    public void showConnectionLost() {
        showConnectionLostAlert();
    }

    @Override
    public void hideProgress() {
        if (activity != null && canShowUi()) {
            // Clears the FLAG_NOT_TOUCHABLE that showProgress set; without it the window would
            // keep ignoring touches after sign-in finishes.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        signInButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorBanner(message);
    }

    @Override
    public void openWebPage(String url) {
        // An empty URL, a missing activity or a screen that cannot show UI opens nothing.
        if (activity != null && canShowUi() && !TextUtils.isEmpty(url)) {
            CompassWebviewActivity.start(activity, url);
        }
    }

    @Override
    public void showEmptyFieldErrors() {
        passwordLayout.setErrorEnabled(true);
        // A single-space error switches both layouts into the error state while showing no
        // readable message.
        passwordLayout.setError(" ");
        passwordLayout.setHintTextAppearance(R.style.CustomHintError);
        usernameLayout.setErrorEnabled(true);
        usernameLayout.setError(" ");
        usernameLayout.setHintTextAppearance(R.style.CustomHintError);
    }

    @Override
    public void onShown(NotificationBanner banner) {
        // NotificationBanner.paused is static, so this flag is shared by every banner, not just
        // the one passed in.
        NotificationBanner.paused = true;
    }

    @Override
    public void onDismissed(NotificationBanner banner, int reason) {
        // Dismissal reason 4 leaves the shared flag paused; every other reason releases it.
        if (reason != 4)
            NotificationBanner.paused = false;
    }

    @Override
    public void setVersionInfo(String version) {
        if (versionInfoText != null) {
            versionInfoText.setText(version);
        }
    }

    /**
     * Never sets an error: for each flag that is false it clears that field's error and restores
     * the default hint, and a true flag leaves the field untouched.
     */
    @Override
    public void updateFieldErrors(boolean isValidUsername, boolean isValidPassword) {
        // Only clear error
        if (!isValidUsername) {
            usernameLayout.setError(null);
            usernameLayout.setHintTextAppearance(R.style.CustomHintDefault);
        }
        if (!isValidPassword) {
            passwordLayout.setError(null);
            passwordLayout.setHintTextAppearance(R.style.CustomHintDefault);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit in either field sends both current values to the presenter, not only the field
        // that changed.
        if (presenter != null) {
            presenter.validateCredentials(usernameInput.getText().toString(),
                    passwordInput.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /*
     * Submit user's credentials.
     */
    public void submitCredentials(@NonNull String username, @NonNull String password) {
        if (presenter != null) {
            // Feature flags are loaded before each sign-in request; this dereferences activity, so
            // it expects the fragment to be attached.
            FeatureFlags.load(activity.getApplication());
            presenter.signIn(username, password);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void bindViews(@NonNull View view) {
        alertHelper = new NotificationBanner.Builder();
        logoImage = view.findViewById(R.id.logo_iv);
        usernameInput = view.findViewById(R.id.username_et);
        passwordInput = view.findViewById(R.id.password_et);
        signInButton = view.findViewById(R.id.sign_in_btn);
        contactSupportLink = view.findViewById(R.id.tv_contact_support);
        privacyPolicyLink = view.findViewById(R.id.privacy_policy_tv);
        forgotPasswordLink = view.findViewById(R.id.tv_forgot_pswd);
        usernameLayout = view.findViewById(R.id.username_layout);
        passwordLayout = view.findViewById(R.id.password_layout);
        progressBar = view.findViewById(R.id.signin_progress);
        versionInfoText = view.findViewById(R.id.version_info_tv);

        // Registers the presenter's receiver once per bound view; onDestroyView releases the
        // presenter.
        if (presenter != null) {
            presenter.registerAliveReceiver();
        }
        // The sign-in button starts disabled; setSignInEnabled is the public way to change that.
        setSignInEnabled(false);

        signInButton.setOnClickListener(this);
        // Clicks on the username field reach onClick, but no case matches its id, so nothing is
        // logged or done.
        usernameInput.setOnClickListener(this);
        contactSupportLink.setOnClickListener(this);
        privacyPolicyLink.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        usernameInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.setOnTouchListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity null, and every method that checks it then does
        // nothing.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        // The presenter must exist before onViewCreated calls bindViews, which registers its
        // receiver.
        initPresenter();
        if (presenter != null) {
            presenter.resetTracker();
        }
    }

    /**
     * Each matched view sets name before its action runs; an unmatched id leaves name empty and
     * skips logging.
     */
    @Override
    public void onClick(@NonNull View v) {
        String name = "";
        switch (v.getId()) {
            case R.id.sign_in_btn:
                name = "sign_in";
                attemptSignIn();
                break;
            case R.id.privacy_policy_tv:
                name = getResources().getString(R.string.privacy_policy);
                PrivacyPolicyActivity.start(requireActivity());
                break;
            case R.id.tv_contact_support:
                name = getResources().getString(R.string.contact_support);
                showContactSupportDialog();
                break;
            case R.id.tv_forgot_pswd:
                name = getResources().getString(R.string.forgot_username_password);
                showForgotPasswordDialog();
                break;
        }
        // The analytics label goes through sanitizeName, e.g. the resolved forgot-password string
        // rather than the raw resource.
        if (!TextUtils.isEmpty(name)) {
            AnalyticsTracker.Companion.getInstance().logEvent("sign_in",
                    "sign_in", "button",
                    AnalyticsTracker.Companion.getInstance().sanitizeName(name));
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_signin, container, false);
    }

    /**
     * The presenter is released and the host's listener dropped before super, while the view still
     * exists.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.release();
        }
        remoteSupportListener = null;
        super.onDestroyView();
    }

    /**
     * The username field is handled by id and any other view falls to the password check, which
     * holds because only these two fields get this listener.
     */
    @Override
    public void onFocusChange(@NonNull View view, boolean hasFocus) {
        if (view.getId() == R.id.username_et) {
            if (!hasFocus && TextUtils.isEmpty(usernameInput.getText().toString())) {
                usernameLayout.setErrorEnabled(true);
                usernameLayout.setError(getString(R.string.please_fill_in_all_fields));
                usernameLayout.setHintTextAppearance(R.style.CustomHintError);
            }
        } else if (!hasFocus && TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.please_fill_in_all_fields));
            passwordLayout.setHintTextAppearance(R.style.CustomHintError);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (activity == null) return;
            // An empty grantResults, as when the request is interrupted, counts as denied and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AndroidUtils.dial(activity, getString(R.string.contact_number));
            } else {
                Toast.makeText(activity, getString(R.string.permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the inactivity service is restarted after
        // each return to the screen.
        if (presenter != null)
            presenter.startInactivityService();
    }

    // A tap on the password field's end drawable clears the credentials
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, @NonNull MotionEvent motionEvent) {
        // Only the finger lift counts, so one tap triggers the clear once and not also on the
        // press.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (passwordInput.getCompoundDrawables()[2] != null) {
                // Index 2 is the end drawable; with a 600-pixel field and a 48-pixel icon, lifts
                // at x of 552 or more clear the credentials and are consumed, while others fall
                // through to normal handling.
                int drawableStart =
                        passwordInput.getWidth() - passwordInput.getCompoundDrawables()[2].getBounds().width();
                if (motionEvent.getX() >= drawableStart) {
                    clearCredentials();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the root warning and the test-account setup, which both use bound
        // fields and alertHelper.
        bindViews(view);
        if (RootDetector.isRooted()) {
            showJailbreakWarning();
        }
        UiUtils.hideKeyboardForView(view);
        // Runs after bindViews because it installs its click listener on logoImage.
        setupTestAccounts();
    }

    @Override
    public void showProgress() {
        if (activity != null && canShowUi()) {
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches while the request runs;
            // hideProgress must clear it.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        signInButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setSignInEnabled(boolean enabled) {
        signInButton.setEnabled(enabled);
    }

    public void setRemoteSupportListener(@NonNull RemoteSupportListener listener) {
        this.remoteSupportListener = listener;
    }

    @Override
    public void onSignInResult(boolean successful, @NonNull String title, @NonNull String secondary) {
        // Assumes the host activity is a SignInActivity; any other host would make this cast
        // throw.
        if (activity != null && canShowUi()) {
            ((SignInActivity) activity).handleEulaResult(successful, title, secondary);
        }
    }

    /**
     * The end drawable also controls onTouch: with the icon present a tap on it clears the fields,
     * and with no drawable the touch check never matches.
     */
    public void updateFingerprintIcon() {
        if (activity != null && canShowUi() && FingerprintHelper.hasEnabledFingerprint() &&
                FingerprintPresenter.newInstance(activity).checkEnrolledFingerprints()) {
            passwordInput.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, activity.getDrawable(R.drawable.ic_fingerprint_signin), null);
        } else {
            passwordInput.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null, null);
        }
    }

}
