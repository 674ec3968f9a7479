/*
 * Shows a help and support dialog with a positive and a neutral button and forwards their clicks
 * to a Listener. The caller creates it with newInstance, then sets the listener and the neutral
 * flag. onViewCreated binds the buttons from that flag and registers a local broadcast receiver
 * that enables the neutral button when a remote support session ends; onDestroy unregisters it.
 * Tablets get a fixed 460 dp width on resume, while other devices get 90 percent of the screen
 * width after a configuration change.
 */
package com.drarato.compass.ui.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarato.compass.R;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.util.UiUtils;

public class HelpSupportDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Null until setListener is called; clicks that arrive before then are dropped.
     */
    private Listener listener;
    /**
     * Read only in bindButtons, so changing it after the view exists does not affect the button.
     */
    private boolean neutralEnabled;
    /**
     * Kept as a field so the broadcast receiver can change the button's state after binding.
     */
    private Button neutralButton;

    @NonNull
    public static HelpSupportDialog newInstance() {
        return new HelpSupportDialog();
    }

    private void bindButtons(View view) {
        Button positiveButton = view.findViewById(R.id.help_support_dialog_positive_btn);
        neutralButton = view.findViewById(R.id.help_support_dialog_neutral_btn);

        // Applies the caller's flag; it must run after neutralButton is assigned, otherwise
        // updateNeutralButton sees null and does nothing.
        updateNeutralButton(neutralEnabled);

        positiveButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        // From API 30 on, this overrides the flag applied above, so the button starts disabled
        // there; a session-end broadcast can still enable it through updateNeutralButton.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            neutralButton.setEnabled(false); // neutral button stays disabled from API 30 on
        }
    }

    // Re-enables the neutral button once a remote support session has ended
    private BroadcastReceiver sessionEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check and exact action match ignore any other intent, on top of the
            // filtering done by the IntentFilter.
            if (intent != null && TextUtils.equals(intent.getAction(), "compass.application.remotesupport.LantarexRemoteSupport.REMOTE_SUPPORT_END_SESSION")) {
                updateNeutralButton(true);
            }
        }
    };

    private void registerSessionReceiver() {
        IntentFilter intentFilter = new IntentFilter("compass.application.remotesupport.LantarexRemoteSupport.REMOTE_SUPPORT_END_SESSION");
        // Registered with the LocalBroadcastManager for the application context, so it only
        // receives broadcasts sent through that in-process manager, and it stays registered until
        // unregisterSessionReceiver runs.
        LocalBroadcastManager.getInstance(ProviderHubApplication.getAppContext()).registerReceiver(sessionEndReceiver, intentFilter);
    }

    private void updateDialogWidth() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // A fixed 460 dp converted to pixels; only onResume calls this, and only on tablets.
        params.width = (int) UiUtils.dpToPx(getContext(),460);

        getDialog().getWindow().setAttributes(params);
    }

    private void updateNeutralButton(boolean enabled) {
        // Skips the change when bindButtons has not found the button, so nothing is enabled or
        // disabled.
        if (neutralButton != null) {
            neutralButton.setEnabled(enabled);
        }
    }

    private void unregisterSessionReceiver() {
        LocalBroadcastManager.getInstance(ProviderHubApplication.getAppContext()).unregisterReceiver(sessionEndReceiver);
    }

    public void setListener(@NonNull Listener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; it takes effect only if called before the dialog's view is created and
     * bindButtons reads it.
     */
    public void setNeutralEnabled(boolean neutralEnabled) {
        this.neutralEnabled = neutralEnabled;
    }

    // OnClickListener

    @Override
    public void onClick(@NonNull View v) {
        // Any view id other than the two buttons is ignored.
        switch (v.getId()) {
            case R.id.help_support_dialog_positive_btn:
                if (listener != null) {
                    listener.onPositiveClick();
                }
                break;

            case R.id.help_support_dialog_neutral_btn:
                if (listener != null) {
                    listener.onNeutralClick();
                }
                break;
        }
    }

    // Overridden Fragment Methods



    /* (non-Javadoc)
     * @see androidx.fragment.app.DialogFragment#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Only non-tablet devices are resized here, since tablets keep the fixed width from
        // onResume. For example, a 1080 px wide display gives 1080 × .9 = 972.0, cast to 972 px,
        // and a 1001 px display gives 900.9, truncated to 900.
        if (getContext() != null && !UiUtils.isTablet(getContext())) {

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = (int) (UiUtils.getDisplayMetrics(getContext()).widthPixels * .9);

            getDialog().getWindow().setAttributes(params);
        }
    }

    /*
     (non-Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set in onCreate because DialogFragment applies setStyle only when it is
        // called before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.CompassDialogTheme);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.help_support_dialog_fragment, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerSessionReceiver in onViewCreated; without it the receiver stays
        // registered with the app-wide manager and keeps holding this dialog.
        unregisterSessionReceiver();
    }

    /*
     (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onResume()
     */
    @Override
    public void onResume() {

        // The width is set before super.onResume; non-tablet widths change only in
        // onConfigurationChanged.
        if (getContext() != null && UiUtils.isTablet(getContext())) {

            updateDialogWidth();
        }

        super.onResume();
    }


    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindButtons(view);
        // Registration comes after bindButtons, so by the time a broadcast arrives neutralButton
        // has already been assigned.
        registerSessionReceiver();
    }

    /**
     * Neither callback dismisses the dialog, because onClick only forwards the click; the
     * implementer decides whether to close it.
     */
    public interface Listener {

        void onPositiveClick();

        void onNeutralClick();
    }
}
