/*
 * Binds a dialog layout rooted in a LinearLayout with two buttons and three text views. The caller
 * either calls inflate, which creates the tree and passes it on, or calls bind directly on a view
 * it already has. bind finds the five children by ID and constructs the binding only after all
 * five are present. Nothing here sets text or listeners; it only hands out references.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class MedReviewErrorDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button callBtn;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final TextView contactSupportTv;

  @NonNull
  public final TextView dialogDescTv;

  @NonNull
  public final TextView dialogTitleTv;

  /**
   * Private, so instances come only from bind, which has already confirmed every argument was
   * found. The fields are final and never reassigned.
   */
  private MedReviewErrorDialogBinding(@NonNull LinearLayout rootView, @NonNull Button callBtn,
      @NonNull Button cancelBtn, @NonNull TextView contactSupportTv, @NonNull TextView dialogDescTv,
      @NonNull TextView dialogTitleTv) {
    this.rootView = rootView;
    this.callBtn = callBtn;
    this.cancelBtn = cancelBtn;
    this.contactSupportTv = contactSupportTv;
    this.dialogDescTv = dialogDescTv;
    this.dialogTitleTv = dialogTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedReviewErrorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.med_review_error_dialog_fragment, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedReviewErrorDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.call_btn;
      Button callBtn = (Button) rootView.findViewById(id);
      if (callBtn == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      Button cancelBtn = (Button) rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.contact_support_tv;
      TextView contactSupportTv = (TextView) rootView.findViewById(id);
      if (contactSupportTv == null) {
        break missingId;
      }

      id = R.id.dialog_desc_tv;
      TextView dialogDescTv = (TextView) rootView.findViewById(id);
      if (dialogDescTv == null) {
        break missingId;
      }

      id = R.id.dialog_title_tv;
      TextView dialogTitleTv = (TextView) rootView.findViewById(id);
      if (dialogTitleTv == null) {
        break missingId;
      }

      return new MedReviewErrorDialogBinding((LinearLayout) rootView, callBtn, cancelBtn,
          contactSupportTv, dialogDescTv, dialogTitleTv);
    }
    // Only the first missing ID in lookup order is reported; once one lookup fails, the later
    // children are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
