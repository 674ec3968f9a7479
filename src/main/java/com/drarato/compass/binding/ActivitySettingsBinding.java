/*
 * Binds the settings screen layout to typed view fields. inflate builds the activity_settings
 * tree, optionally adds it to a parent, and hands it to bind. bind looks up three required
 * children by id and wraps them with the root. If any lookup returns null, bind throws a
 * NullPointerException naming that id, so a binding is either complete or not created.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class ActivitySettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout fingerprintSettingLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LinearLayout settingsLayout;

    private ActivitySettingsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout fingerprintSettingLayout, @NonNull ProgressBar progressBar,
            @NonNull LinearLayout settingsLayout) {
        this.rootView = rootView;
        this.fingerprintSettingLayout = fingerprintSettingLayout;
        this.progressBar = progressBar;
        this.settingsLayout = settingsLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is not attached and the layout parameters declared on its
        // root element are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false here and the view is added by hand; parent must be non-null
        // when attachToParent is true, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // A missing required view breaks out to the error below
        int id;
        // id always holds the last id looked up, so the error names the first missing view, e.g.
        // "com.drarato.compass:id/progressbar".
        missingId: {
            id = R.id.fingerprint_setting_layout;
            LinearLayout fingerprintSettingLayout = rootView.findViewById(id);
            if (fingerprintSettingLayout == null) {
                break missingId;
            }

            id = R.id.progressbar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.settings_layout;
            LinearLayout settingsLayout = rootView.findViewById(id);
            if (settingsLayout == null) {
                break missingId;
            }

            // The root must itself be a LinearLayout; any other root type makes this cast throw
            // ClassCastException.
            return new ActivitySettingsBinding((LinearLayout) rootView, fingerprintSettingLayout,
                    progressBar, settingsLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
