/*
 * Binds the dialog_remove_order layout: a ScrollView root with cancel and remove buttons, a
 * progress bar, and title and warning text views. Both entry points converge on bind, which checks
 * each child by ID and builds the binding only once all five are present; otherwise it throws,
 * naming the first one missing.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class RemoveOrderDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button removeBtn;

  @NonNull
  public final TextView removeOrderTitle;

  @NonNull
  public final TextView removeOrderWarning;

  private RemoveOrderDialogBinding(@NonNull ScrollView root, @NonNull Button cancelBtn,
      @NonNull ProgressBar progressBar, @NonNull Button removeBtn,
      @NonNull TextView removeOrderTitle, @NonNull TextView removeOrderWarning) {
    this.root = root;
    this.cancelBtn = cancelBtn;
    this.progressBar = progressBar;
    this.removeBtn = removeBtn;
    this.removeOrderTitle = removeOrderTitle;
    this.removeOrderWarning = removeOrderWarning;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static RemoveOrderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root the parent's layout params;
    // the addView below is the only place it is attached.
    View root = inflater.inflate(R.layout.dialog_remove_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoveOrderDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this fixed order. If cancel_btn and remove_btn were both absent, only
      // cancel_btn would be named, because the first miss ends the block.
      id = R.id.cancel_btn;
      Button cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.remove_btn;
      Button removeBtn = rootView.findViewById(id);
      if (removeBtn == null) {
        break missingId;
      }

      id = R.id.remove_order_title;
      TextView removeOrderTitle = rootView.findViewById(id);
      if (removeOrderTitle == null) {
        break missingId;
      }

      id = R.id.remove_order_warning;
      TextView removeOrderWarning = rootView.findViewById(id);
      if (removeOrderWarning == null) {
        break missingId;
      }

      // The ScrollView cast happens only here, after every lookup succeeded, so a root of another
      // type surfaces as ClassCastException at this point.
      return new RemoveOrderDialogBinding((ScrollView) rootView, cancelBtn, progressBar, removeBtn,
          removeOrderTitle, removeOrderWarning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
