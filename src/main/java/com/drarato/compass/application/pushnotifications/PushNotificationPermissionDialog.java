package com.drarato.compass.application.pushnotifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarato.compass.binding.EnablePushNotificationsDialogBinding;

/**
 * Asks the user to turn push notifications on in the system settings; the listener decides what
 * each button does.
 */
public class PushNotificationPermissionDialog extends DialogFragment {

    public interface Listener {
        void onNotNow();

        void onGoToSettings();
    }

    @Nullable
    private Listener listener;

    @NonNull
    public static PushNotificationPermissionDialog newInstance() {
        return new PushNotificationPermissionDialog();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        EnablePushNotificationsDialogBinding binding =
                EnablePushNotificationsDialogBinding.inflate(inflater, container, false);
        binding.notNowButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNotNow();
            }
        });
        binding.goToSettingsButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGoToSettings();
            }
        });
        return binding.getRoot();
    }
}
