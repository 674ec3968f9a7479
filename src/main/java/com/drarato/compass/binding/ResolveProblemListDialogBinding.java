/*
 * Binds resolve_problem_list_dialog_fragment: a ScrollView root with a title, the selected
 * diagnosis text, a resolve date field, a progress bar and cancel and resolve buttons. inflate
 * creates the tree and passes it to bind, which resolves the six children by id in a fixed order
 * and throws on the first one missing, naming its resource.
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

public final class ResolveProblemListDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button resolveButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText resolveDateEt;

  @NonNull
  public final TextView selectedDiagnosisTv;

  @NonNull
  public final TextView titleTv;

  private ResolveProblemListDialogBinding(@NonNull ScrollView rootView,
      @NonNull Button cancelButton, @NonNull Button resolveButton,
      @NonNull ProgressBar progressBar, @NonNull EditText resolveDateEt,
      @NonNull TextView selectedDiagnosisTv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.resolveButton = resolveButton;
    this.progressBar = progressBar;
    this.resolveDateEt = resolveDateEt;
    this.selectedDiagnosisTv = selectedDiagnosisTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ResolveProblemListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; parent only shapes layout params, and attachToParent true adds the view
    // afterward, so parent must then be non-null.
    View root = inflater.inflate(R.layout.resolve_problem_list_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResolveProblemListDialogBinding bind(@NonNull View rootView) {
    // Overwritten before each findViewById; after a break it identifies the lookup that returned
    // null.
    int id;
    missingId: {
      id = R.id.btn_resolve_problem_cancel;
      Button cancelButton = (Button) rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_resolve_problem_resolve;
      Button resolveButton = (Button) rootView.findViewById(id);
      if (resolveButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resolve_date_et;
      // Cast to EditText; a view of another type under resolve_date_et throws ClassCastException
      // instead of the missing-view exception.
      EditText resolveDateEt = (EditText) rootView.findViewById(id);
      if (resolveDateEt == null) {
        break missingId;
      }

      id = R.id.resolve_problem_selected_diagnosis_tv;
      TextView selectedDiagnosisTv = (TextView) rootView.findViewById(id);
      if (selectedDiagnosisTv == null) {
        break missingId;
      }

      id = R.id.resolve_problem_title_tv;
      TextView titleTv = (TextView) rootView.findViewById(id);
      if (titleTv == null) {
        break missingId;
      }

      // The ScrollView cast comes last, so a wrong root type is only detected after all six
      // children are found.
      return new ResolveProblemListDialogBinding((ScrollView) rootView, cancelButton, resolveButton,
          progressBar, resolveDateEt, selectedDiagnosisTv, titleTv);
    }
    // Example: with both buttons present but progress_bar absent, the third lookup breaks and the
    // message names progress_bar, even if later views are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
