/*
 * Binds the push notification prompt layout, a ScrollView holding a title, a description and two
 * buttons. inflate builds the layout and passes its root to bind. bind finds the four views by ID
 * and stores them in final public fields, throwing NullPointerException with the resource name
 * when one is absent.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class EnablePushNotificationsDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot(); unlike several other bindings, there is no public field that aliases
   * the root.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button goToSettingsButton;

  @NonNull
  public final Button notNowButton;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters run description, title, settings button, not-now button, the same order bind finds
   * them in, which differs from the field declaration order.
   */
  private EnablePushNotificationsDialogBinding(@NonNull ScrollView rootView,
      @NonNull TextView descriptionText, @NonNull TextView titleText,
      @NonNull Button goToSettingsButton, @NonNull Button notNowButton) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
    this.goToSettingsButton = goToSettingsButton;
    this.notNowButton = notNowButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EnablePushNotificationsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the parent must be non-null, since the view is added through
    // parent.addView after inflation.
    View root = inflater.inflate(R.layout.fragment_enable_push_notifications_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnablePushNotificationsDialogBinding bind(@NonNull View rootView) {
    // Breaking out of missingId reports the first required view that was not found.
    int id;
    // Lookups stop at the first null, so only that view's ID is reported even if later ones are
    // missing too.
    missingId: {
      id = R.id.dialog_description_tv;
      TextView descriptionText = (TextView) rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.dialog_title_tv;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.go_to_settings_btn;
      Button goToSettingsButton = (Button) rootView.findViewById(id);
      if (goToSettingsButton == null) {
        break missingId;
      }

      id = R.id.not_now_btn;
      Button notNowButton = (Button) rootView.findViewById(id);
      if (notNowButton == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups succeed, so a missing child is reported
      // before a wrong root type would be.
      return new EnablePushNotificationsDialogBinding((ScrollView) rootView, descriptionText,
          titleText, goToSettingsButton, notNowButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
