package com.drarato.compass.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarato.compass.R;
import com.drarato.compass.network.response.notificationbanner.NotificationBannerResponse;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.UiUtils;

/**
 * Base Fragment class to handle different UI elements (banners, dialogs)
 */

public abstract class BaseFragment extends Fragment {
    /**
     * Both are set in onAttach and are false before the first attach.
     */
    protected boolean isPhoneLayout;
    protected boolean isTabletLayout;

    private void showErrorBanner(String message) {
        // Null or empty text is ignored, as is any call while the fragment cannot show UI.
        if (canShowUi() && !TextUtils.isEmpty(message)) {
            NotificationBanner.Builder builder = new NotificationBanner.Builder();
            builder.setBackgroundColorRes(R.color.coral_pink);

            // The text "network_error", matched case-insensitively, selects the connectivity
            // banner. Any other text is shown as the banner message.
            if (message.equalsIgnoreCase("network_error")) {
                configureNetworkBanner(builder);
            } else {
                configureGenericBanner(builder, message);
            }

            showPeekBar(builder);
        }
    }

    private void configureGenericBanner(NotificationBanner.Builder builder, String message) {
        builder.setMessage(message);
        builder.setActionText(getString(R.string.ok));
        builder.setDuration(-2);
        builder.setType(2);
    }

    private void configureNetworkBanner(NotificationBanner.Builder builder) {
        // isNetworkError is true when a network is available. The failure is then shown as a
        // server error; otherwise as no internet connection.
        boolean isNetworkError = LegacyNetworkUtils.isNetworkAvailable(getContext());

        builder.setDismissable(true);
        builder.setTitle(getString(isNetworkError ? R.string.server_error_title : R.string.no_internet_connection_title));
        builder.setMessage(getString(isNetworkError ? R.string.server_error_message : R.string.no_internet_connection_message));
        builder.setDuration(-2);
        builder.setType(isNetworkError ? 2 : 0);
    }

    private void replaceChildFragment(@NonNull Fragment childFragment,
                                      int container, String tag, boolean addToBackstack, int animationEnter, int animationExit, int animationReenter, int animationReturn) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction().setCustomAnimations(animationEnter, animationExit, animationReenter, animationReturn)
                .replace(container, childFragment, tag);
        if (addToBackstack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showErrorMessage(String responseMessage) {
        // The message goes through showErrorBanner, so "network_error" becomes the connectivity
        // banner instead of literal text.
        showErrorBanner(responseMessage);
    }

    protected boolean canShowUi() {
        // All conditions must hold. For example, a fragment being removed or with no view shows
        // nothing.
        return getContext() != null
                && getActivity() != null
                && isAdded() && !isDetached()
                && getView() != null
                && !isRemoving();
    }

    public void logEvent(@NonNull String category, @NonNull String action, @NonNull String label,
                         @NonNull String value) {
        // Does nothing when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).logEvent(category, action, label, value);
        }
    }

    public void hideProgress() {
    }

    /**
     * Replaces existing fragment inside ChildFragmentManager without adding it to back stack
     * @param fragment      Fragment that should replace old one
     * @param container     Id of container that should handle fragment transitions
     * @param tag           Tag for a fragment
     */
    protected void replaceChildFragmentSimple(@NonNull Fragment fragment, int container, String tag) {
        replaceChildFragment(fragment, container, tag, false, 0, 0, 0, 0);
    }

    /**
     * Function to display the dialog
     * @param title         Title of dialog
     * @param description   Description of dialog
     * @param firstButtonLabel First button title
     * @param secondButtonLabel Second button title
     */
    public void showDialog(String title, String description, String firstButtonLabel, String secondButtonLabel) {
        // Does nothing when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showDialog(title, description, firstButtonLabel, secondButtonLabel);
        }
    }

    /**
     * Helper called by the current visible fragment to show the peek bar notification banner
     * @param builder the builder to configure the peek bar notification
     */
    protected void showPeekBar(@NonNull NotificationBanner.Builder builder) {
        // Checked again because subclasses call this directly, not only through the builders
        // above.
        if (canShowUi() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showPeekBar(builder);
        }
    }

    /**
     * Helper to show a peek bar notification banner
     * @param title      the title of the notification
     * @param message    the message of the notification
     * @param key        key of the notification
     * @param returnObj  the data object containing the information about the notification
     * @param listener   the NotificationBanner.ActionListener callback listener interface
     */
    protected void showNotificationBanner(CharSequence title, String key, CharSequence message, NotificationBannerResponse.ReturnObject returnObj, NotificationBanner.ActionListener listener) {
        if (canShowUi()) {
            NotificationBanner.Builder builder = new NotificationBanner.Builder();
            builder.setBackgroundColorRes(R.color.light_sapphire_blue);
            builder.setDismissable(true);
            builder.setTitle(title);
            builder.setKey(key);
            builder.setMessage(message);
            builder.setData(returnObj);
            builder.setDuration(-2);
            builder.setType(4);
            builder.setActionListener(listener);

            showPeekBar(builder);
        }
    }

    /**
     * Helper to show a notification banner without a title.
     * @param key       key of the notification
     * @param message   the message of the notification
     * @param returnObj the data object containing the information about the notification
     * @param listener  the NotificationBanner.ActionListener callback listener interface
     */
    protected void showNotificationBannerWithoutTitle(String key, CharSequence message, NotificationBannerResponse.ReturnObject returnObj, NotificationBanner.ActionListener listener) {
        // A null title is passed, so the banner shows only the message.
        showNotificationBanner(null, key, message, returnObj, listener);
    }

    public void showProgress() {
        // Stubbed for implementation only when needed in subclasses
    }

    public void onTimeout() {
        // Stubbed for implementation only when needed in subclasses
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Recomputed on every attach from the attaching context, so both flags always hold
        // opposite values.
        isTabletLayout = UiUtils.isTablet(context);
        isPhoneLayout = !isTabletLayout;
    }
}
