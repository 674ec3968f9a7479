/*
 * Shows a dialog with an optional title, a description, a tappable phone link and up to two
 * buttons, all configured only through the arguments Bundle that the static factories build. In
 * onCreate the Bundle is read into fields and the device is classed as tablet or phone, then
 * onCreateView picks one of two layouts by the priority flag and onViewCreated binds the views and
 * hides the parts whose text is empty. Button taps are passed to the registered
 * OnButtonClickListener as 0 for positive and 1 for negative. The phone link asks for CALL_PHONE
 * and then dials the contact_number string resource. The window width is set again on every resume
 * and configuration change.
 */
package com.drarato.compass.ui.custom;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.drarato.compass.R;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.UiUtils;

public class ActionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Fully qualified class name, used as the prefix of the two id strings below so that they
     * differ from ids built from other classes.
     */
    public static final String CLASS_NAME = ActionDialogFragment.class.getName();

    public static final String RETRY_ID = CLASS_NAME + "+Retry";

    public static final String INFO_ID = CLASS_NAME + "+Info";

    @Nullable
    private String title;

    @Nullable
    private String description;

    @Nullable
    private String positiveText;

    @Nullable
    private String negativeText;

    @Nullable
    private String phoneNumber;

    /**
     * Chooses the layout in onCreateView; it stays false for newInstance, because the key is
     * missing and getBoolean then returns false.
     */
    private boolean differentPriorityButtons;

    private TextView titleView;

    private TextView descriptionView;

    private TextView phoneView;

    private Button positiveButton;

    private Button negativeButton;

    private OnButtonClickListener listener;

    /**
     * Both flags are set once in onCreate, and phone is always the opposite of tablet.
     */
    protected boolean tablet;

    protected boolean phone;

    /**
     * These key strings must match the ones read in readArguments; the phone number key is added
     * separately by newInstanceWithPhone.
     */
    private static Bundle buildArguments(String title, String desc, String positiveText, String negativeText, boolean differentPriorityDialog) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_desc", desc);
        bundle.putString("dialog_positive_btn", positiveText);
        bundle.putString("dialog_negative_btn", negativeText);
        bundle.putBoolean("dialog_has_different_priority_action_btn", differentPriorityDialog);
        return bundle;
    }

    /**
     * A missing key leaves the field null, or false for the flag, and null arguments leave every
     * field at its default.
     */
    private void readArguments() {
        Bundle arguments = this.getArguments();

        if (arguments != null) {
            this.title = arguments.getString("dialog_title");
            this.description = arguments.getString("dialog_desc");
            this.phoneNumber = arguments.getString("dialog_phone_number");
            this.positiveText = arguments.getString("dialog_positive_btn");
            this.negativeText = arguments.getString("dialog_negative_btn");
            this.differentPriorityButtons = arguments.getBoolean("dialog_has_different_priority_action_btn");
        }
    }

    @NonNull
    public static ActionDialogFragment newInstance(String title, String desc) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_desc", desc);
        ActionDialogFragment instance = new ActionDialogFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @NonNull
    public static ActionDialogFragment newInstanceWithPhone(String title, String desc, String phoneNumber, String positiveText, String negativeText) {
        Bundle bundle = buildArguments(title, desc, positiveText, negativeText, false);
        bundle.putString("dialog_phone_number", phoneNumber);
        ActionDialogFragment instance = new ActionDialogFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @NonNull
    public static ActionDialogFragment newInstanceWithPriority(String title, String desc, String positiveText, String negativeText, boolean differentPriorityDialog) {
        Bundle bundle = buildArguments(title, desc, positiveText, negativeText, differentPriorityDialog);
        ActionDialogFragment instance = new ActionDialogFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Does nothing when the fragment has no context. Tablets get a fixed width and other devices
     * get a fraction of the screen width.
     */
    private void updateDialogWidth() {
        if (this.getContext() != null) {
            if (this.tablet) {
                this.setFixedWidth();
            } else {
                this.setPercentWidth();
            }
        }

    }

    private void setPercentWidth() {
        // Example: a 1080 px wide portrait screen gives 1080 × 0.9 = 972 px, and a 2400 px
        // landscape screen gives 2400 × 0.6 = 1440 px. The dialog and its window must already
        // exist.
        WindowManager.LayoutParams layoutParams = this.getDialog().getWindow().getAttributes();
        DisplayMetrics displayMetrics = UiUtils.getDisplayMetrics(this.getContext());
        double ratio = UiUtils.isLandscape(this.getContext()) ? 0.6D : 0.9D;
        layoutParams.width = (int) (displayMetrics.widthPixels * ratio);
        this.getDialog().getWindow().setAttributes(layoutParams);
    }

    private void setFixedWidth() {
        WindowManager.LayoutParams layoutParams = this.getDialog().getWindow().getAttributes();
        // 460 dp is converted to pixels for the current density before it is stored as the window
        // width.
        layoutParams.width = (int) UiUtils.dpToPx(this.getContext(), 460.0F);
        this.getDialog().getWindow().setAttributes(layoutParams);
    }

    public void setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.listener = buttonClickListener;
    }

    private void callContactNumber() {
        // 0 is PERMISSION_GRANTED. Request code 123 must match the check in
        // onRequestPermissionsResult, and the dialog stays open until that result arrives.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CALL_PHONE) != 0) {
            this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            this.dismiss();
            AndroidUtils.dial(this.getContext(), this.getString(R.string.contact_number));
        }

    }

    @Override
    public void onClick(@NonNull View view) {

        // Only the views given this listener in onViewCreated arrive here, so a button whose text
        // was empty never reaches a case.
        switch (view.getId()) {
            case R.id.dialog_phone__tv:
                this.callContactNumber();
                break;
            case R.id.negative_btn:
                if (this.listener != null) {
                    this.listener.onButtonClick(1);
                }
                break;
            case R.id.positive_btn:
                if (this.listener != null) {
                    this.listener.onButtonClick(0);
                } else if (this.negativeButton.getVisibility() == 8) {
                    this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The width is recomputed because a rotation changes both the screen width and the
        // portrait or landscape ratio.
        this.updateDialogWidth();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readArguments();
        this.tablet = UiUtils.isTablet(this.getContext());
        this.phone = !this.tablet;
        // The style must be set in onCreate, before the dialog is built. 0 is STYLE_NORMAL, used
        // with the app's dialog theme.
        this.setStyle(0, R.style.CompassDialogTheme);
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view from super is ignored, and the flag read in onCreate picks the layout.
        return inflater.inflate(this.differentPriorityButtons ? R.layout.fragment_compass_different_buttons_dialog : R.layout.fragment_compass_dialog, container, false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // The dialog is closed on every outcome. An empty grantResults, as when the request is
        // cancelled, falls through to the denial toast.
        if (requestCode == 123) {
            this.dismiss();
            if (grantResults.length > 0 && grantResults[0] == 0) {
                AndroidUtils.dial(this.getContext(), this.getString(R.string.contact_number));
            } else {
                Toast.makeText(this.getContext(), this.getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onResume() {
        // Sets the width here because the dialog window exists by the time the fragment resumes.
        this.updateDialogWidth();
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.titleView = view.findViewById(R.id.dialog_title_tv);
        this.descriptionView = view.findViewById(R.id.dialog_desc_tv);
        this.phoneView = view.findViewById(R.id.dialog_phone__tv);
        this.positiveButton = view.findViewById(R.id.positive_btn);
        this.negativeButton = view.findViewById(R.id.negative_btn);
        // An empty title hides its view. An empty description only skips setText and keeps
        // whatever the layout defines.
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(this.description)) {
            this.descriptionView.setText(this.description);
        }

        // Only when a number is given is the phone view shown, underlined and made clickable;
        // otherwise its layout state is left as it is.
        if (!TextUtils.isEmpty(this.phoneNumber)) {
            this.phoneView.setText(this.phoneNumber);
            this.phoneView.setVisibility(View.VISIBLE);
            this.phoneView.setPaintFlags(this.phoneView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            this.phoneView.setOnClickListener(this);
        }

        // An empty button text hides the button (8 is View.GONE) and attaches no click listener.
        if (!TextUtils.isEmpty(this.positiveText)) {
            this.positiveButton.setText(this.positiveText);
            this.positiveButton.setOnClickListener(this);
        } else {
            this.positiveButton.setVisibility(8);
        }

        if (!TextUtils.isEmpty(this.negativeText)) {
            this.negativeButton.setText(this.negativeText);
            this.negativeButton.setOnClickListener(this);
        } else {
            this.negativeButton.setVisibility(8);
        }

    }

    /**
     * Receives 0 for the positive button and 1 for the negative one.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int action);
    }
}
