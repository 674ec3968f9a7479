/*
 * Binds fragment_sign_order_connectivity_issue_dialog: a ScrollView root with title, description,
 * contact-support and phone text views and a retry button. inflate builds the tree, attaches it
 * when asked, and calls bind, which looks up the five children in a fixed order and constructs the
 * binding only when every one is found.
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

public final class SignOrderConnectivityIssueDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView dialogContactSupportTv;

  @NonNull
  public final TextView dialogDescTv;

  @NonNull
  public final TextView dialogPhoneTv;

  @NonNull
  public final TextView dialogTitleTv;

  @NonNull
  public final Button retryButton;

  private SignOrderConnectivityIssueDialogBinding(@NonNull ScrollView rootView,
      @NonNull TextView dialogContactSupportTv, @NonNull TextView dialogDescTv,
      @NonNull TextView dialogPhoneTv, @NonNull TextView dialogTitleTv,
      @NonNull Button retryButton) {
    this.rootView = rootView;
    this.dialogContactSupportTv = dialogContactSupportTv;
    this.dialogDescTv = dialogDescTv;
    this.dialogPhoneTv = dialogPhoneTv;
    this.dialogTitleTv = dialogTitleTv;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SignOrderConnectivityIssueDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; the view joins parent only through the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sign_order_connectivity_issue_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignOrderConnectivityIssueDialogBinding bind(@NonNull View rootView) {
    // Carries the current lookup's id out of the labelled block so the failure message can name
    // it.
    int id;
    missingId: {
      id = R.id.dialog_contact_support_tv;
      TextView dialogContactSupportTv = (TextView) rootView.findViewById(id);
      if (dialogContactSupportTv == null) {
        break missingId;
      }

      id = R.id.dialog_desc_tv;
      TextView dialogDescTv = (TextView) rootView.findViewById(id);
      if (dialogDescTv == null) {
        break missingId;
      }

      id = R.id.dialog_phone_tv;
      TextView dialogPhoneTv = (TextView) rootView.findViewById(id);
      if (dialogPhoneTv == null) {
        break missingId;
      }

      id = R.id.dialog_title_tv;
      TextView dialogTitleTv = (TextView) rootView.findViewById(id);
      if (dialogTitleTv == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      // Last lookup; the Button cast throws ClassCastException if retry_btn is another widget
      // type.
      Button retryButton = (Button) rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      // Reached only when all five lookups return non-null; the root is then cast to ScrollView.
      return new SignOrderConnectivityIssueDialogBinding((ScrollView) rootView,
          dialogContactSupportTv, dialogDescTv, dialogPhoneTv, dialogTitleTv, retryButton);
    }
    // getResourceName turns the numeric id into package:id/name form, for example reporting
    // dialog_phone_tv when that view is absent and the earlier two were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
