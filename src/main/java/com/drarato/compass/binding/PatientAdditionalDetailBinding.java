/*
 * Gives typed access to the patient additional detail panel, whose root is a
 * PatientAdditionalDetailView holding two RelativeLayout blocks and nine label/value TextView
 * pairs. Callers obtain the inflated view themselves and pass it to bind, since this class has no
 * inflate method; bind resolves the twenty children by id and fails at the first one absent. The
 * root is exposed twice, through getRoot and as additionalDetailView, both referencing the same
 * object. Fields are final, so a binding stays tied to the view it was built from and must be
 * rebuilt for a new view.
 */
package com.drarato.compass.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.patientdetails.containers.PatientAdditionalDetailView;

public final class PatientAdditionalDetailBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which narrows the ViewBinding return type to
   * PatientAdditionalDetailView so callers need no cast.
   */
  @NonNull
  private final PatientAdditionalDetailView rootView;

  @NonNull
  public final TextView attendingPhysicianLabel;

  @NonNull
  public final TextView attendingPhysicianValue;

  /**
   * Not a child lookup: bind fills it with the root itself, so it is identical to getRoot().
   */
  @NonNull
  public final PatientAdditionalDetailView additionalDetailView;

  @NonNull
  public final TextView dialysisDateLabel;

  @NonNull
  public final TextView dialysisDateValue;

  @NonNull
  public final TextView facilityLabel;

  @NonNull
  public final TextView facilityValue;

  /**
   * Looked up by id only; bind does not check which label and value views sit inside this block or
   * secondBlock, since findViewById searches the whole tree under the root.
   */
  @NonNull
  public final RelativeLayout firstBlock;

  @NonNull
  public final TextView healthPlanLabel;

  @NonNull
  public final TextView healthPlanValue;

  @NonNull
  public final TextView mrnLabel;

  @NonNull
  public final TextView mrnValue;

  @NonNull
  public final TextView primaryCauseLabel;

  @NonNull
  public final TextView primaryCauseValue;

  @NonNull
  public final TextView scheduleLabel;

  @NonNull
  public final TextView scheduleValue;

  @NonNull
  public final RelativeLayout secondBlock;

  @NonNull
  public final TextView shiftLabel;

  @NonNull
  public final TextView shiftValue;

  @NonNull
  public final TextView transplantStatusLabel;

  @NonNull
  public final TextView transplantStatusValue;

  /**
   * Parameters follow the field declaration order, with additionalDetailView third; bind passes
   * its locals in that same order, so adding a view means changing the fields, this signature and
   * the call in bind together.
   */
  private PatientAdditionalDetailBinding(@NonNull PatientAdditionalDetailView rootView,
      @NonNull TextView attendingPhysicianLabel, @NonNull TextView attendingPhysicianValue,
      @NonNull PatientAdditionalDetailView additionalDetailView,
      @NonNull TextView dialysisDateLabel, @NonNull TextView dialysisDateValue,
      @NonNull TextView facilityLabel, @NonNull TextView facilityValue,
      @NonNull RelativeLayout firstBlock, @NonNull TextView healthPlanLabel,
      @NonNull TextView healthPlanValue, @NonNull TextView mrnLabel, @NonNull TextView mrnValue,
      @NonNull TextView primaryCauseLabel, @NonNull TextView primaryCauseValue,
      @NonNull TextView scheduleLabel, @NonNull TextView scheduleValue,
      @NonNull RelativeLayout secondBlock, @NonNull TextView shiftLabel,
      @NonNull TextView shiftValue, @NonNull TextView transplantStatusLabel,
      @NonNull TextView transplantStatusValue) {
    // Assignments only; all null and type checks happen in bind before this runs, which is why the
    // constructor is private.
    this.rootView = rootView;
    this.attendingPhysicianLabel = attendingPhysicianLabel;
    this.attendingPhysicianValue = attendingPhysicianValue;
    this.additionalDetailView = additionalDetailView;
    this.dialysisDateLabel = dialysisDateLabel;
    this.dialysisDateValue = dialysisDateValue;
    this.facilityLabel = facilityLabel;
    this.facilityValue = facilityValue;
    this.firstBlock = firstBlock;
    this.healthPlanLabel = healthPlanLabel;
    this.healthPlanValue = healthPlanValue;
    this.mrnLabel = mrnLabel;
    this.mrnValue = mrnValue;
    this.primaryCauseLabel = primaryCauseLabel;
    this.primaryCauseValue = primaryCauseValue;
    this.scheduleLabel = scheduleLabel;
    this.scheduleValue = scheduleValue;
    this.secondBlock = secondBlock;
    this.shiftLabel = shiftLabel;
    this.shiftValue = shiftValue;
    this.transplantStatusLabel = transplantStatusLabel;
    this.transplantStatusValue = transplantStatusValue;
  }

  @Override
  @NonNull
  public PatientAdditionalDetailView getRoot() {
    // Returns the stored root without a new lookup, the same instance passed to bind.
    return rootView;
  }

  @NonNull
  public static PatientAdditionalDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    missingId: {
      id = R.id.attending_physician_label_tv;
      TextView attendingPhysicianLabel = rootView.findViewById(id);
      if (attendingPhysicianLabel == null) {
        break missingId;
      }

      id = R.id.attending_physician_value_tv;
      TextView attendingPhysicianValue = rootView.findViewById(id);
      if (attendingPhysicianValue == null) {
        break missingId;
      }

      // The root is cast here, after the two attending physician lookups, so a wrong root type
      // shows up as ClassCastException only when those two views exist; a missing one of them
      // surfaces first as the missing-view error.
      PatientAdditionalDetailView additionalDetailView = (PatientAdditionalDetailView) rootView;

      id = R.id.dialysis_date_label_tv;
      TextView dialysisDateLabel = rootView.findViewById(id);
      if (dialysisDateLabel == null) {
        break missingId;
      }

      id = R.id.dialysis_date_value_tv;
      TextView dialysisDateValue = rootView.findViewById(id);
      if (dialysisDateValue == null) {
        break missingId;
      }

      id = R.id.facility_label_tv;
      TextView facilityLabel = rootView.findViewById(id);
      if (facilityLabel == null) {
        break missingId;
      }

      id = R.id.facility_value_tv;
      TextView facilityValue = rootView.findViewById(id);
      if (facilityValue == null) {
        break missingId;
      }

      // The blocks are required like the text views; a layout without first_block fails here
      // regardless of which text views it contains.
      id = R.id.first_block;
      RelativeLayout firstBlock = rootView.findViewById(id);
      if (firstBlock == null) {
        break missingId;
      }

      id = R.id.health_plan_label_tv;
      TextView healthPlanLabel = rootView.findViewById(id);
      if (healthPlanLabel == null) {
        break missingId;
      }

      id = R.id.health_plan_value_tv;
      TextView healthPlanValue = rootView.findViewById(id);
      if (healthPlanValue == null) {
        break missingId;
      }

      id = R.id.mrn_label_tv;
      TextView mrnLabel = rootView.findViewById(id);
      if (mrnLabel == null) {
        break missingId;
      }

      id = R.id.mrn_value_tv;
      TextView mrnValue = rootView.findViewById(id);
      if (mrnValue == null) {
        break missingId;
      }

      id = R.id.primary_cause_label_tv;
      TextView primaryCauseLabel = rootView.findViewById(id);
      if (primaryCauseLabel == null) {
        break missingId;
      }

      id = R.id.primary_cause_value_tv;
      TextView primaryCauseValue = rootView.findViewById(id);
      if (primaryCauseValue == null) {
        break missingId;
      }

      id = R.id.schedule_label_tv;
      TextView scheduleLabel = rootView.findViewById(id);
      if (scheduleLabel == null) {
        break missingId;
      }

      id = R.id.schedule_value_tv;
      TextView scheduleValue = rootView.findViewById(id);
      if (scheduleValue == null) {
        break missingId;
      }

      id = R.id.second_block;
      RelativeLayout secondBlock = rootView.findViewById(id);
      if (secondBlock == null) {
        break missingId;
      }

      id = R.id.shift_label_tv;
      TextView shiftLabel = rootView.findViewById(id);
      if (shiftLabel == null) {
        break missingId;
      }

      id = R.id.shift_value_tv;
      TextView shiftValue = rootView.findViewById(id);
      if (shiftValue == null) {
        break missingId;
      }

      id = R.id.transplant_status_label_tv;
      TextView transplantStatusLabel = rootView.findViewById(id);
      if (transplantStatusLabel == null) {
        break missingId;
      }

      id = R.id.transplant_status_value_tv;
      TextView transplantStatusValue = rootView.findViewById(id);
      if (transplantStatusValue == null) {
        break missingId;
      }

      // The root is cast again rather than reusing additionalDetailView; both refer to the same
      // object, so rootView and additionalDetailView always match.
      return new PatientAdditionalDetailBinding((PatientAdditionalDetailView) rootView,
          attendingPhysicianLabel, attendingPhysicianValue, additionalDetailView,
          dialysisDateLabel, dialysisDateValue, facilityLabel, facilityValue, firstBlock,
          healthPlanLabel, healthPlanValue, mrnLabel, mrnValue, primaryCauseLabel,
          primaryCauseValue, scheduleLabel, scheduleValue, secondBlock, shiftLabel, shiftValue,
          transplantStatusLabel, transplantStatusValue);
    }
    // Reached only via break, so id is the last one assigned, the view that was null; e.g. if
    // shift_value_tv is missing the error names it, and the transplant status views after it are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
