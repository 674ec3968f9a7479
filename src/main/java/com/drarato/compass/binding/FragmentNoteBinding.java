/*
 * Holds typed references to the views of the fragment_note layout so callers can reach them
 * without repeated id lookups. inflate builds the view tree and hands it to bind. bind finds each
 * view by id, wraps two included sub-trees in their own binding objects, and builds the instance
 * through the private constructor. Views whose fields are marked @Nullable are looked up without a
 * check, so they stay null in any layout variant that lacks them. Every other view is required,
 * and the first one missing, in lookup order, stops binding with a NullPointerException that names
 * its id.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.BoundedRecyclerView;
import com.drarato.compass.ui.custom.SlideToActionView;
import com.google.android.material.appbar.AppBarLayout;

public final class FragmentNoteBinding implements ViewBinding {
  /**
   * The view that bind was called with, returned unchanged by getRoot; rootLayout refers to the
   * same object.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout additionalDetailsExpLayout;

  /**
   * Wraps the view found under additional_details_view; only this wrapper is kept, not the raw
   * view it was built from.
   */
  @NonNull
  public final PatientAdditionalDetailBinding additionalDetailsBinding;

  /**
   * Required like the other non-null fields, so bind fails in any layout variant that lacks
   * additional_details_view_tablet_land.
   */
  @NonNull
  public final PatientAdditionalDetailLayoutBinding additionalDetailsTabletLandBinding;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView backButtonIv;

  /**
   * Null whenever the inflated layout variant has no container_ll; callers must check before use.
   */
  @Nullable
  public final LinearLayout containerLl;

  @NonNull
  public final TextView covidTv;

  @NonNull
  public final ImageButton deleteNoteBtn;

  @Nullable
  public final FrameLayout fragmentContainer;

  @Nullable
  public final RelativeLayout leftPane;

  /**
   * Set from the same rootView argument as the private root field, so both fields hold one object.
   */
  @NonNull
  public final View rootLayout;

  @NonNull
  public final TextView moreDetailsTv;

  @NonNull
  public final LinearLayout noteSummaryContainer;

  @NonNull
  public final RelativeLayout noteSummaryRl;

  @NonNull
  public final NestedScrollView noteSummarySv;

  @Nullable
  public final BoundedRecyclerView notesSummaryRv;

  @NonNull
  public final TextView patientDateAndSexTv;

  @NonNull
  public final TextView patientDialysisInfoTv;

  @NonNull
  public final LinearLayout patientDialysisVbpLl;

  @NonNull
  public final ImageView patientIv;

  @Nullable
  public final RelativeLayout patientLayout;

  /**
   * A ConstraintLayout barrier that can be absent, like patientNoteSignBarrier below.
   */
  @Nullable
  public final Barrier patientNameBarrier;

  @NonNull
  public final TextView patientNameTv;

  @Nullable
  public final Barrier patientNoteSignBarrier;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button returnToTopBottomBtn;

  @Nullable
  public final LinearLayout rightPane;

  /**
   * Typed as a plain View, so bind only needs some view with this id and places no type demand on
   * it.
   */
  @NonNull
  public final View submitContainerFl;

  @NonNull
  public final SlideToActionView submitStav;

  @Nullable
  public final TextView summaryTitleTv;

  @NonNull
  public final TextView vbpLabelTv;

  @NonNull
  public final TextView vbpNameTv;

  /**
   * Only bind calls this, after it has checked every required view, so the constructor stores its
   * arguments without further checks.
   */
  private FragmentNoteBinding(@NonNull View rootView,
      @NonNull LinearLayout additionalDetailsExpLayout,
      @NonNull PatientAdditionalDetailBinding additionalDetailsBinding,
      @NonNull PatientAdditionalDetailLayoutBinding additionalDetailsTabletLandBinding,
      @NonNull AppBarLayout appBar, @NonNull ImageView backButtonIv,
      @Nullable LinearLayout containerLl, @NonNull TextView covidTv,
      @NonNull ImageButton deleteNoteBtn, @Nullable FrameLayout fragmentContainer,
      @Nullable RelativeLayout leftPane, @NonNull View rootLayout, @NonNull TextView moreDetailsTv,
      @NonNull LinearLayout noteSummaryContainer, @NonNull RelativeLayout noteSummaryRl,
      @NonNull NestedScrollView noteSummarySv, @Nullable BoundedRecyclerView notesSummaryRv,
      @NonNull TextView patientDateAndSexTv, @NonNull TextView patientDialysisInfoTv,
      @NonNull LinearLayout patientDialysisVbpLl, @NonNull ImageView patientIv,
      @Nullable RelativeLayout patientLayout, @Nullable Barrier patientNameBarrier,
      @NonNull TextView patientNameTv, @Nullable Barrier patientNoteSignBarrier,
      @NonNull FrameLayout progressLayout, @NonNull ProgressBar progressBar,
      @NonNull Button returnToTopBottomBtn, @Nullable LinearLayout rightPane,
      @NonNull View submitContainerFl, @NonNull SlideToActionView submitStav,
      @Nullable TextView summaryTitleTv, @NonNull TextView vbpLabelTv,
      @NonNull TextView vbpNameTv) {
    this.rootView = rootView;
    this.additionalDetailsExpLayout = additionalDetailsExpLayout;
    this.additionalDetailsBinding = additionalDetailsBinding;
    this.additionalDetailsTabletLandBinding = additionalDetailsTabletLandBinding;
    this.appBar = appBar;
    this.backButtonIv = backButtonIv;
    this.containerLl = containerLl;
    this.covidTv = covidTv;
    this.deleteNoteBtn = deleteNoteBtn;
    this.fragmentContainer = fragmentContainer;
    this.leftPane = leftPane;
    this.rootLayout = rootLayout;
    this.moreDetailsTv = moreDetailsTv;
    this.noteSummaryContainer = noteSummaryContainer;
    this.noteSummaryRl = noteSummaryRl;
    this.noteSummarySv = noteSummarySv;
    this.notesSummaryRv = notesSummaryRv;
    this.patientDateAndSexTv = patientDateAndSexTv;
    this.patientDialysisInfoTv = patientDialysisInfoTv;
    this.patientDialysisVbpLl = patientDialysisVbpLl;
    this.patientIv = patientIv;
    this.patientLayout = patientLayout;
    this.patientNameBarrier = patientNameBarrier;
    this.patientNameTv = patientNameTv;
    this.patientNoteSignBarrier = patientNoteSignBarrier;
    this.progressLayout = progressLayout;
    this.progressBar = progressBar;
    this.returnToTopBottomBtn = returnToTopBottomBtn;
    this.rightPane = rightPane;
    this.submitContainerFl = submitContainerFl;
    this.submitStav = submitStav;
    this.summaryTitleTv = summaryTitleTv;
    this.vbpLabelTv = vbpLabelTv;
    this.vbpNameTv = vbpNameTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it
   * directly.
   */
  @NonNull
  public static FragmentNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent without adding the root to it yet.
    View root = inflater.inflate(R.layout.fragment_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing required view throws after the root has already
    // been attached to parent.
    return bind(root);
  }

  /**
   * Callers may pass a root built elsewhere, as long as its tree holds every required id.
   */
  @NonNull
  public static FragmentNoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any break jumps past the return to the error code below, with id still holding the lookup
    // that failed.
    missingId: {
      id = R.id.additional_details_exp_layout;
      LinearLayout additionalDetailsExpLayout = rootView.findViewById(id);
      if (additionalDetailsExpLayout == null) {
        break missingId;
      }

      // This view is needed only to build the nested binding in the next step, so it is never
      // stored.
      id = R.id.additional_details_view;
      View additionalDetailsView = rootView.findViewById(id);
      if (additionalDetailsView == null) {
        break missingId;
      }
      // The nested binding is built from the sub-tree alone, so its own lookups search only below
      // additionalDetailsView.
      PatientAdditionalDetailBinding additionalDetailsBinding = PatientAdditionalDetailBinding.bind(additionalDetailsView);

      id = R.id.additional_details_view_tablet_land;
      View additionalDetailsTabletLandView = rootView.findViewById(id);
      if (additionalDetailsTabletLandView == null) {
        break missingId;
      }
      PatientAdditionalDetailLayoutBinding additionalDetailsTabletLandBinding = PatientAdditionalDetailLayoutBinding.bind(additionalDetailsTabletLandView);

      id = R.id.appbar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.back_button_iv;
      ImageView backButtonIv = rootView.findViewById(id);
      if (backButtonIv == null) {
        break missingId;
      }

      // No null check here: container_ll is optional and a null result is stored as is.
      id = R.id.container_ll;
      LinearLayout containerLl = rootView.findViewById(id);

      id = R.id.covid_tv;
      TextView covidTv = rootView.findViewById(id);
      if (covidTv == null) {
        break missingId;
      }

      id = R.id.delete_note_btn;
      ImageButton deleteNoteBtn = rootView.findViewById(id);
      if (deleteNoteBtn == null) {
        break missingId;
      }

      // fragment_container and left_pane below are optional, so null results pass through.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = rootView.findViewById(id);

      id = R.id.left_pane;
      RelativeLayout leftPane = rootView.findViewById(id);

      id = R.id.more_details_tv;
      TextView moreDetailsTv = rootView.findViewById(id);
      if (moreDetailsTv == null) {
        break missingId;
      }

      id = R.id.note_summary_container;
      LinearLayout noteSummaryContainer = rootView.findViewById(id);
      if (noteSummaryContainer == null) {
        break missingId;
      }

      id = R.id.note_summary_rl;
      RelativeLayout noteSummaryRl = rootView.findViewById(id);
      if (noteSummaryRl == null) {
        break missingId;
      }

      id = R.id.note_summary_sv;
      NestedScrollView noteSummarySv = rootView.findViewById(id);
      if (noteSummarySv == null) {
        break missingId;
      }

      // Optional, so a layout without notes_summary_rv still binds with this field null.
      id = R.id.notes_summary_rv;
      BoundedRecyclerView notesSummaryRv = rootView.findViewById(id);

      id = R.id.patient_date_and_sex_tv;
      TextView patientDateAndSexTv = rootView.findViewById(id);
      if (patientDateAndSexTv == null) {
        break missingId;
      }

      id = R.id.patient_dialysis_info_tv;
      TextView patientDialysisInfoTv = rootView.findViewById(id);
      if (patientDialysisInfoTv == null) {
        break missingId;
      }

      id = R.id.patient_dialysis_vbp_ll;
      LinearLayout patientDialysisVbpLl = rootView.findViewById(id);
      if (patientDialysisVbpLl == null) {
        break missingId;
      }

      id = R.id.patient_iv;
      ImageView patientIv = rootView.findViewById(id);
      if (patientIv == null) {
        break missingId;
      }

      // patient_layout and both barriers are optional and may be null.
      id = R.id.patient_layout;
      RelativeLayout patientLayout = rootView.findViewById(id);

      id = R.id.patient_name_barrier;
      Barrier patientNameBarrier = rootView.findViewById(id);

      id = R.id.patient_name_tv;
      TextView patientNameTv = rootView.findViewById(id);
      if (patientNameTv == null) {
        break missingId;
      }

      id = R.id.patient_note_sign_barrier;
      Barrier patientNoteSignBarrier = rootView.findViewById(id);

      id = R.id.progress_layout;
      FrameLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.return_to_top_bottom_btn;
      Button returnToTopBottomBtn = rootView.findViewById(id);
      if (returnToTopBottomBtn == null) {
        break missingId;
      }

      // Optional; right_pane is stored as null when the layout lacks it.
      id = R.id.right_pane;
      LinearLayout rightPane = rootView.findViewById(id);

      id = R.id.submit_container_fl;
      View submitContainerFl = rootView.findViewById(id);
      if (submitContainerFl == null) {
        break missingId;
      }

      id = R.id.submit_stav;
      SlideToActionView submitStav = rootView.findViewById(id);
      if (submitStav == null) {
        break missingId;
      }

      // Optional; summaryTitleTv may be null in the resulting binding.
      id = R.id.summary_title_tv;
      TextView summaryTitleTv = rootView.findViewById(id);

      id = R.id.vbp_label_tv;
      TextView vbpLabelTv = rootView.findViewById(id);
      if (vbpLabelTv == null) {
        break missingId;
      }

      id = R.id.vbp_name_tv;
      TextView vbpNameTv = rootView.findViewById(id);
      if (vbpNameTv == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as rootLayout.
      return new FragmentNoteBinding(rootView, additionalDetailsExpLayout, additionalDetailsBinding,
          additionalDetailsTabletLandBinding, appBar, backButtonIv, containerLl, covidTv,
          deleteNoteBtn, fragmentContainer, leftPane, rootView, moreDetailsTv, noteSummaryContainer,
          noteSummaryRl, noteSummarySv, notesSummaryRv, patientDateAndSexTv, patientDialysisInfoTv,
          patientDialysisVbpLl, patientIv, patientLayout, patientNameBarrier, patientNameTv,
          patientNoteSignBarrier, progressLayout, progressBar, returnToTopBottomBtn, rightPane,
          submitContainerFl, submitStav, summaryTitleTv, vbpLabelTv, vbpNameTv);
    }
    // getResourceName gives the full resource name of the failing id, so the message names the
    // view, not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
