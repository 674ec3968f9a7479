/*
 * Shows the about dialog: the app version, underlined links that open the privacy policy and EULA
 * screens, and an OK button that logs an event before dismissing. All three clickable views route
 * to the single onClick switch, wired in onViewCreated. The width depends on the device class.
 * Tablets get a fixed 360 dp on each resume. Phones are set to 90% of the screen width only when
 * the configuration changes, as on rotation, and before that no width is set here.
 */
package com.drarato.compass.ui.appinfo.dialog;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarato.compass.R;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.UiUtils;
import com.drarato.compass.ui.onboarding.activity.EulaActivity;
import com.drarato.compass.ui.onboarding.activity.PrivacyPolicyActivity;

public class AppInfoDialog extends DialogFragment implements View.OnClickListener {

    private Button okButton;
    private TextView privacyPolicyView, eulaView, versionView;
    private final int dialogWidth = 360;//This is a pre-defined dialog width in DP for tablets.
    /**
     * For example, a screen 1080 px wide gives a dialog 972 px wide; the cast drops any fraction.
     */
    private final double widthRatio = 0.90; //This is the 90% dialog width ratio for phones.

    @NonNull
    public static AppInfoDialog newInstance() {
        return new AppInfoDialog();
    }

    /**
     * Needs the dialog window to exist, since getDialog() is null before the dialog is created;
     * for that reason it is called only from onResume.
     */
    private void applyDialogWidth () {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) UiUtils.dpToPx(getContext(), dialogWidth);
        getDialog().getWindow().setAttributes(params);
    }
    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.app_info_eula_tv:
                // The fragment may already be detached when a click arrives, and starting an
                // activity needs a host activity.
                if (getActivity() == null) {
                    return;
                }
                EulaActivity.start(getActivity(), true);
                break;

            case R.id.app_info_ok_btn:
                CrashlyticsLogger.logSectionEvent("settings",
                        "dashboard",
                        "button", getString(R.string.ok));
                dismiss();
                break;

            case R.id.app_info_privacy_policy_tv:
                if (getActivity() == null) {
                    return;
                }
                PrivacyPolicyActivity.start(getActivity());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getContext() is null once the fragment is detached, and both the tablet check and the
        // display metrics need it.
        if(getContext()!=null) {
            if (!UiUtils.isTablet(getContext())) {
                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                DisplayMetrics displayMetrics =  UiUtils.getDisplayMetrics(getContext());
                params.width = (int) (displayMetrics.widthPixels * widthRatio);
                getDialog().getWindow().setAttributes(params);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CompassDialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_about_dialog, container, false);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the tablet width is set again whenever the dialog is shown
        // anew.
        if(getContext()!=null){
            if(UiUtils.isTablet(getContext()))
                applyDialogWidth(); //Apply the fixed width since it's the tablet.
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        okButton = v.findViewById(R.id.app_info_ok_btn);
        privacyPolicyView = v.findViewById(R.id.app_info_privacy_policy_tv);
        eulaView = v.findViewById(R.id.app_info_eula_tv);
        versionView = v.findViewById(R.id.app_info_version_tv);
        privacyPolicyView.setOnClickListener(this);
        eulaView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // OR-ing the flag adds the underline while keeping the paint flags already set on the
        // view.
        privacyPolicyView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        eulaView.setPaintFlags(eulaView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        versionView.setText(AndroidUtils.getVersionString(versionView.getContext(), true));
    }
}
