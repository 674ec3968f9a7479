/*
 * Binds a diagnosis list screen on a ConstraintLayout root. The root holds a banner and text for a
 * newly added code, an included header, a RecyclerView of diagnoses, an empty-state layout and
 * text, and a progress holder. inflate builds the tree and always ends in bind, which resolves
 * each child by ID in a fixed order. The header is the one child wrapped in its own binding: its
 * view is found here and handed to DiagnosisHeaderBinding.bind, so callers reach its inner views
 * through diagnosisHeader. container is the root itself.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class MyDxListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout diagnosisCodeAddedBanner;

  @NonNull
  public final TextView diagnosisCodeAddedText;

  /**
   * A nested binding rather than a view, built from the view found under the diagnosis_header ID.
   */
  @NonNull
  public final DiagnosisHeaderBinding diagnosisHeader;

  @NonNull
  public final RecyclerView diagnosisRv;

  @NonNull
  public final LinearLayout noDiagnosesLayout;

  @NonNull
  public final TextView noDiagnosesText;

  /**
   * Typed as a FrameLayout, not a ProgressBar; no progress indicator inside it is bound here.
   */
  @NonNull
  public final FrameLayout progressBar;

  private MyDxListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LinearLayout diagnosisCodeAddedBanner,
      @NonNull TextView diagnosisCodeAddedText, @NonNull DiagnosisHeaderBinding diagnosisHeader,
      @NonNull RecyclerView diagnosisRv, @NonNull LinearLayout noDiagnosesLayout,
      @NonNull TextView noDiagnosesText, @NonNull FrameLayout progressBar) {
    this.rootView = rootView;
    this.container = container;
    this.diagnosisCodeAddedBanner = diagnosisCodeAddedBanner;
    this.diagnosisCodeAddedText = diagnosisCodeAddedText;
    this.diagnosisHeader = diagnosisHeader;
    this.diagnosisRv = diagnosisRv;
    this.noDiagnosesLayout = noDiagnosesLayout;
    this.noDiagnosesText = noDiagnosesText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyDxListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_dx_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyDxListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.diagnosis_code_added_banner;
      LinearLayout diagnosisCodeAddedBanner = (LinearLayout) rootView.findViewById(id);
      if (diagnosisCodeAddedBanner == null) {
        break missingId;
      }

      id = R.id.diagnosis_code_added_tv;
      TextView diagnosisCodeAddedText = (TextView) rootView.findViewById(id);
      if (diagnosisCodeAddedText == null) {
        break missingId;
      }

      id = R.id.diagnosis_header;
      // Looked up as a plain View because it is handed to DiagnosisHeaderBinding.bind rather than
      // used directly. Here only its presence is checked.
      View diagnosisHeader = rootView.findViewById(id);
      if (diagnosisHeader == null) {
        break missingId;
      }
      // Any exception from the nested bind is not caught here. A problem inside the header
      // therefore propagates as is instead of going through the missing-view message below.
      DiagnosisHeaderBinding binding_diagnosisHeader = DiagnosisHeaderBinding.bind(diagnosisHeader);

      id = R.id.diagnosis_rv;
      RecyclerView diagnosisRv = (RecyclerView) rootView.findViewById(id);
      if (diagnosisRv == null) {
        break missingId;
      }

      id = R.id.no_diagnoses_layout;
      LinearLayout noDiagnosesLayout = (LinearLayout) rootView.findViewById(id);
      if (noDiagnosesLayout == null) {
        break missingId;
      }

      id = R.id.no_diagnoses_tv;
      TextView noDiagnosesText = (TextView) rootView.findViewById(id);
      if (noDiagnosesText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      FrameLayout progressBar = (FrameLayout) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new MyDxListBinding((ConstraintLayout) rootView, container, diagnosisCodeAddedBanner,
          diagnosisCodeAddedText, binding_diagnosisHeader, diagnosisRv, noDiagnosesLayout,
          noDiagnosesText, progressBar);
    }
    // id holds the first ID whose lookup failed. For the header, that is the diagnosis_header ID
    // itself, not the ID of any view inside it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
