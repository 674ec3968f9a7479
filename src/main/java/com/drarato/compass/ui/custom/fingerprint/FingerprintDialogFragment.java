/*
 * Hosts the fingerprint sign-in dialog. It inflates the layout, builds a FingerprintAuthHandler
 * around its icon and status views, starts listening in onResume and stops in onPause. The handler
 * reports back through the FingerprintView methods. Button clicks and a successful scan are passed
 * on to the FingerprintListener given by the caller. setListener, setCryptoObject and setMode must
 * be called before the dialog is shown, because onResume and the callbacks read those fields.
 * After a successful scan, updateStatus(2) gives the resolved user's credential status 2 and every
 * other stored credential status 3, and then the dialog dismisses.
 */
package com.drarato.compass.ui.custom.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarato.compass.R;
import com.drarato.compass.ui.home.settings.SettingsActivity;
import com.drarato.compass.ui.onboarding.activity.SignInActivity;
import com.drarato.compass.util.AnalyticsTracker;

/**
 * A dialog which uses fingerprint APIs to authenticate the user, and offers password
 * sign in as an alternative on the sign in screen.
 */
public class FingerprintDialogFragment extends DialogFragment
        implements FingerprintView, View.OnClickListener {

    @Nullable
    public static final String TAG = FingerprintDialogFragment.class.getCanonicalName();

    public enum Mode {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED
    }


    /**
     * Created in onCreateView, so it exists by the time onResume first starts listening.
     */
    private FingerprintAuthHandler authHandler;

    /**
     * FINGERPRINT starts a scan on resume. NEW_FINGERPRINT_ENROLLED shows the same views but never
     * starts listening.
     */
    private Mode mode = Mode.FINGERPRINT;

    private TextView descriptionView;
    private Button cancelButton;
    private Button usePasswordButton;
    private View fingerprintContainer;

    private FingerprintListener listener;
    private FingerprintManager.CryptoObject cryptoObject;


    /**
     * Cancel authentication logic handler
     */
    private void cancelAuthentication() {
        // Stops the sensor session before the listener reacts and the dialog closes.
        authHandler.stopListening();
        listener.onCancelRequested();
        dismiss();
    }

    /**
     * Stop authentication
     */
    private void stopAuthentication() {
        // When the dialog is not visible, stopListening does not run.
        if (isVisible()) {
            authHandler.stopListening();
        }
    }

    /**
     * Show fingerprint views
     */
    private void showFingerprintViews() {
        cancelButton.setText(getString(R.string.cancel));
        usePasswordButton.setText(getString(R.string.use_password));
        fingerprintContainer.setVisibility(View.VISIBLE);
    }

    private void updateDescription() {
        String description = "";
        // In settings the alias comes from the credential of the current user id. Elsewhere it
        // comes from the first credential found with status 2.
        if (getContext() instanceof SettingsActivity) {
            description = FingerprintHelper.getActiveAlias();
        } else {
            description = FingerprintHelper.getEncryptedAliasInfo().getFirstAlias();
        }

        // An empty alias, including one whose decryption failed and returned an empty string,
        // leaves the description view's text unchanged.
        if (!TextUtils.isEmpty(description)) {
            // buildHintDescription keeps only the first four characters, so an alias "abcdefg" is
            // shown as "abcd" followed by the hidden-username suffix.
            descriptionView.setText(FingerprintHelper.buildHintDescription(getContext(),description));
        }
    }

    private void applyMode() {
        switch (mode) {
            case FINGERPRINT:
            case NEW_FINGERPRINT_ENROLLED:
                showFingerprintViews();
                break;
        }
    }

    public void setDialogTitle(String title) {
        // The title update is skipped when the fragment has no dialog at the moment of the
        // callback.
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }

    }

    public void setListener(FingerprintListener l) {
        this.listener = l;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public void onFingerprintSuccess() {
        // Update status to enable fingerprint when delay elapsed
        FingerprintHelper.updateStatus(2);
        // The presenter receives this, logs it and asks its view to show the fingerprint setup.
        listener.onConfigureRequested();
        AnalyticsTracker.Companion.getInstance().logEvent("sign_in",
                "sign_in",
                "button",
                "use_fingerprint");
        dismiss();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void onFingerprintError() {
        // stopListening also sets the handler's cancelled flag, so any later error callback from
        // this session is ignored.
        authHandler.stopListening();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }


    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                cancelAuthentication();
                AnalyticsTracker.Companion.getInstance().logEvent("configure_fingerprint",
                        "sign_in",
                        "button",
                        "cancel");
                break;
            case R.id.use_password_button:
                // Unlike cancel, this path tells the listener before stopping the session. Both
                // paths end by dismissing the dialog.
                listener.onUsePasswordRequested();
                authHandler.stopListening();
                AnalyticsTracker.Companion.getInstance().logEvent("configure_fingerprint",
                        "sign_in",
                        "button",
                        "use_password");
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields set through the setters, such as the listener, crypto object and mode,
        // across configuration changes.
        setRetainInstance(true); // Retain fragment during configuration changes
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog can be used here because a DialogFragment creates its dialog before
        // onCreateView runs.
        getDialog().setTitle(getString(R.string.dialog_fingerprint_sign_in));
        View v = inflater.inflate(R.layout.layout_dialog_fingerprint, container, false);
        this.cancelButton = v.findViewById(R.id.cancel_button);
        this.usePasswordButton = v.findViewById(R.id.use_password_button);
        this.fingerprintContainer = v.findViewById(R.id.fingerprint_container);
        this.descriptionView = v.findViewById(R.id.fingerprint_description);
        // init the view with event listeners
        this.cancelButton.setOnClickListener(this);
        this.usePasswordButton.setOnClickListener(this);

        // the use password button is only shown on the sign in screen
        if (getContext() instanceof SignInActivity) {
            this.usePasswordButton.setVisibility(View.VISIBLE);
        } else {
            this.usePasswordButton.setVisibility(View.GONE);
        }
        // update the description according to the active alias name
        updateDescription();
        // This fragment is passed in as the handler's FingerprintView, so title, success and error
        // callbacks come back here.
        this.authHandler = new FingerprintAuthHandler(
                getContext().getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(R.id.fingerprint_icon),
                (TextView) v.findViewById(R.id.fingerprint_status),
                this
        );
        applyMode();
        return v;
    }

    @Override
    public void onPause() {
        stopAuthentication();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only FINGERPRINT mode scans. The check runs on every resume, so coming back after
        // onPause stopped listening starts a new session.
        if (this.mode == Mode.FINGERPRINT) {
            this.authHandler.startListening(this.cryptoObject);
        }
    }
}
