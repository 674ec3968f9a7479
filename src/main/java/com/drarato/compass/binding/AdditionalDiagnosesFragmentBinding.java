/*
 * Holds typed references to the views of the additional-diagnoses fragment layout, so callers need
 * no lookups of their own. inflate builds R.layout.fragment_additional_diagnoses and hands the
 * root to bind. bind finds each required child by ID, wraps the included header in a
 * DiagnosisHeaderBinding, and passes everything to the private constructor. Since the constructor
 * is private, bind is the only way to get an instance. Every public field is final and is set
 * exactly once.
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
import com.drarato.compass.ui.custom.ClearableAutoCompleteTextView;

public final class AdditionalDiagnosesFragmentBinding implements ViewBinding {
  /**
   * Root the binding was made from; the container field below refers to this same object, taken
   * from the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ClearableAutoCompleteTextView diagnosisAutoComplete;

  @NonNull
  public final LinearLayout addedBanner;

  @NonNull
  public final TextView addedText;

  /**
   * A nested binding for the included header layout rather than a raw view, so the header's own
   * children are reached through it.
   */
  @NonNull
  public final DiagnosisHeaderBinding header;

  @NonNull
  public final TextView refineSearchText;

  @NonNull
  public final RecyclerView diagnosisRecyclerView;

  @NonNull
  public final LinearLayout noDiagnosesLayout;

  @NonNull
  public final TextView noDiagnosesText;

  @NonNull
  public final FrameLayout progressBar;

  /**
   * Called only from bind, after every lookup has succeeded, so no argument reaching here is null.
   */
  private AdditionalDiagnosesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container,
      @NonNull ClearableAutoCompleteTextView diagnosisAutoComplete,
      @NonNull LinearLayout addedBanner, @NonNull TextView addedText,
      @NonNull DiagnosisHeaderBinding header, @NonNull TextView refineSearchText,
      @NonNull RecyclerView diagnosisRecyclerView, @NonNull LinearLayout noDiagnosesLayout,
      @NonNull TextView noDiagnosesText, @NonNull FrameLayout progressBar) {
    this.rootView = rootView;
    this.container = container;
    this.diagnosisAutoComplete = diagnosisAutoComplete;
    this.addedBanner = addedBanner;
    this.addedText = addedText;
    this.header = header;
    this.refineSearchText = refineSearchText;
    this.diagnosisRecyclerView = diagnosisRecyclerView;
    this.noDiagnosesLayout = noDiagnosesLayout;
    this.noDiagnosesText = noDiagnosesText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false even when attaching is requested. This way the parent still
   * supplies layout params for the root's layout attributes, and inflate returns the layout root
   * rather than parent. The view is then added by hand, so a true attachToParent with a null
   * parent throws NullPointerException at addView.
   */
  @NonNull
  public static AdditionalDiagnosesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_additional_diagnoses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdditionalDiagnosesFragmentBinding bind(@NonNull View rootView) {
    // id is assigned before every lookup, so after any break it still holds the ID of the view
    // that was not found.
    int id;
    // Leaving this labeled block through break skips the constructor call and falls through to the
    // exception below; only the return inside avoids it.
    missingId: {
      // The root itself serves as container. A root that is not a ConstraintLayout throws
      // ClassCastException here, before any ID is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.diagnosis_autocomplete_view;
      ClearableAutoCompleteTextView diagnosisAutoComplete = rootView.findViewById(id);
      if (diagnosisAutoComplete == null) {
        break missingId;
      }

      id = R.id.diagnosis_code_added_banner;
      LinearLayout addedBanner = rootView.findViewById(id);
      if (addedBanner == null) {
        break missingId;
      }

      id = R.id.diagnosis_code_added_tv;
      TextView addedText = rootView.findViewById(id);
      if (addedText == null) {
        break missingId;
      }

      id = R.id.diagnosis_header;
      View header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }
      // The header view is only checked for presence here; resolving its own children is left to
      // DiagnosisHeaderBinding.bind.
      DiagnosisHeaderBinding headerBinding = DiagnosisHeaderBinding.bind(header);

      id = R.id.diagnosis_refine_search_tv;
      TextView refineSearchText = rootView.findViewById(id);
      if (refineSearchText == null) {
        break missingId;
      }

      id = R.id.diagnosis_rv;
      RecyclerView diagnosisRecyclerView = rootView.findViewById(id);
      if (diagnosisRecyclerView == null) {
        break missingId;
      }

      id = R.id.no_diagnoses_layout;
      LinearLayout noDiagnosesLayout = rootView.findViewById(id);
      if (noDiagnosesLayout == null) {
        break missingId;
      }

      id = R.id.no_diagnoses_tv;
      TextView noDiagnosesText = rootView.findViewById(id);
      if (noDiagnosesText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      FrameLayout progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new AdditionalDiagnosesFragmentBinding((ConstraintLayout) rootView, container,
          diagnosisAutoComplete, addedBanner, addedText, headerBinding, refineSearchText,
          diagnosisRecyclerView, noDiagnosesLayout, noDiagnosesText, progressBar);
    }
    // Lookups run in a fixed order and stop at the first miss, so only that ID is reported. For
    // example, if only no_diagnoses_tv is absent, the seven earlier lookups succeed and id holds
    // R.id.no_diagnoses_tv. getResourceName then turns that ID into its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
