/*
 * Binds the edw_dialog_pending_order layout, whose root is a ScrollView, to a title, two buttons,
 * two status text views, a progress bar and two EditText fields named weightKg and weightKgTenths.
 * inflate always creates the view detached, adds it to the parent itself when asked, then defers
 * to bind. bind resolves the eight children in a fixed order and stops at the first absent one,
 * reporting its resource name in a NullPointerException.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class PendingOrderDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final TextView helpSupportTitleTv;

  @NonNull
  public final Button pendAndFinishOrderBtn;

  @NonNull
  public final Button pendOrderBtn;

  @NonNull
  public final TextView pendOrderCurrentValueTv;

  @NonNull
  public final TextView pendOrderValidationTv;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * weightKg and weightKgTenths are separate EditText fields; this class neither links nor reads
   * their contents.
   */
  @NonNull
  public final EditText weightKg;

  @NonNull
  public final EditText weightKgTenths;

  private PendingOrderDialogBinding(@NonNull ScrollView root,
      @NonNull TextView helpSupportTitleTv, @NonNull Button pendAndFinishOrderBtn,
      @NonNull Button pendOrderBtn, @NonNull TextView pendOrderCurrentValueTv,
      @NonNull TextView pendOrderValidationTv, @NonNull ProgressBar progressBar,
      @NonNull EditText weightKg, @NonNull EditText weightKgTenths) {
    this.root = root;
    this.helpSupportTitleTv = helpSupportTitleTv;
    this.pendAndFinishOrderBtn = pendAndFinishOrderBtn;
    this.pendOrderBtn = pendOrderBtn;
    this.pendOrderCurrentValueTv = pendOrderCurrentValueTv;
    this.pendOrderValidationTv = pendOrderValidationTv;
    this.progressBar = progressBar;
    this.weightKg = weightKg;
    this.weightKgTenths = weightKgTenths;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static PendingOrderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root itself; with true it would
    // return parent, and bind would then search from that view instead.
    View root = inflater.inflate(R.layout.edw_dialog_pending_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PendingOrderDialogBinding bind(@NonNull View rootView) {
    // Unlike the LinearLayout bindings, the root is cast only at construction, after all eight
    // lookups succeed, so a missing child is reported before a wrong root type.
    int id;
    missingId: {
      id = R.id.help_support_dialog_title_tv;
      TextView helpSupportTitleTv = rootView.findViewById(id);
      if (helpSupportTitleTv == null) {
        break missingId;
      }

      id = R.id.pend_and_finish_order;
      Button pendAndFinishOrderBtn = rootView.findViewById(id);
      if (pendAndFinishOrderBtn == null) {
        break missingId;
      }

      id = R.id.pend_order;
      Button pendOrderBtn = rootView.findViewById(id);
      if (pendOrderBtn == null) {
        break missingId;
      }

      id = R.id.pend_order_current_value;
      TextView pendOrderCurrentValueTv = rootView.findViewById(id);
      if (pendOrderCurrentValueTv == null) {
        break missingId;
      }

      id = R.id.pend_order_validation_message;
      TextView pendOrderValidationTv = rootView.findViewById(id);
      if (pendOrderValidationTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.weight_kg;
      EditText weightKg = rootView.findViewById(id);
      if (weightKg == null) {
        break missingId;
      }

      id = R.id.weight_kg_tenths;
      EditText weightKgTenths = rootView.findViewById(id);
      if (weightKgTenths == null) {
        break missingId;
      }

      return new PendingOrderDialogBinding((ScrollView) rootView, helpSupportTitleTv,
          pendAndFinishOrderBtn, pendOrderBtn, pendOrderCurrentValueTv, pendOrderValidationTv,
          progressBar, weightKg, weightKgTenths);
    }
    // getResourceName gives the full package:type/entry name and throws
    // Resources.NotFoundException if the ID is not in this view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
