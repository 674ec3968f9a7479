/*
 * Binds a dialog layout rooted in a ScrollView, with cancel and delete buttons, a title and a text
 * view for the selected diagnosis. inflate creates the tree and, if asked, attaches it before
 * delegating to bind. bind finds the four children by ID and constructs the binding only when all
 * of them exist. Nothing here sets listeners or text; callers use the public fields.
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

public final class VoidProblemListDialogBinding implements ViewBinding {
  /**
   * Held as a ScrollView, so bind requires the layout's root to be one; getRoot exposes it with
   * that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnVoidProblemCancel;

  @NonNull
  public final Button btnVoidProblemDelete;

  @NonNull
  public final TextView voidProblemSelectedDiagnosisTv;

  @NonNull
  public final TextView voidProblemTitleTv;

  private VoidProblemListDialogBinding(@NonNull ScrollView rootView,
      @NonNull Button btnVoidProblemCancel, @NonNull Button btnVoidProblemDelete,
      @NonNull TextView voidProblemSelectedDiagnosisTv, @NonNull TextView voidProblemTitleTv) {
    this.rootView = rootView;
    this.btnVoidProblemCancel = btnVoidProblemCancel;
    this.btnVoidProblemDelete = btnVoidProblemDelete;
    this.voidProblemSelectedDiagnosisTv = voidProblemSelectedDiagnosisTv;
    this.voidProblemTitleTv = voidProblemTitleTv;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static VoidProblemListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.void_problem_list_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoidProblemListDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup stores its ID in id first, so a break from any later check still reports the
      // right resource.
      id = R.id.btn_void_problem_cancel;
      Button btnVoidProblemCancel = (Button) rootView.findViewById(id);
      if (btnVoidProblemCancel == null) {
        break missingId;
      }

      id = R.id.btn_void_problem_delete;
      Button btnVoidProblemDelete = (Button) rootView.findViewById(id);
      if (btnVoidProblemDelete == null) {
        break missingId;
      }

      id = R.id.void_problem_selected_diagnosis_tv;
      TextView voidProblemSelectedDiagnosisTv = (TextView) rootView.findViewById(id);
      if (voidProblemSelectedDiagnosisTv == null) {
        break missingId;
      }

      id = R.id.void_problem_title_tv;
      TextView voidProblemTitleTv = (TextView) rootView.findViewById(id);
      if (voidProblemTitleTv == null) {
        break missingId;
      }

      // The ScrollView cast runs last, after all four lookups. A root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new VoidProblemListDialogBinding((ScrollView) rootView, btnVoidProblemCancel,
          btnVoidProblemDelete, voidProblemSelectedDiagnosisTv, voidProblemTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
