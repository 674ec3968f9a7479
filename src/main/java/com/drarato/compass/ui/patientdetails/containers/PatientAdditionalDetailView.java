/*
 * Fills a patient detail panel from a DialysisScheduleReturnObject. onFinishInflate looks up the
 * value TextViews once, and setDialysisScheduleInfo then writes each field. An empty string shows
 * as a dash, while missing insurance or transplant data gets a fixed text. The health insurance
 * flag is read once per instance, so for the life of the view the health plan row is either filled
 * or hidden. The transplant line always gets both a text and a matching left icon.
 */
package com.drarato.compass.ui.patientdetails.containers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.application.FeatureFlags;
import com.drarato.compass.application.featureflags.FeatureFlag;
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject;
import com.drarato.compass.util.DateUtils;

public class PatientAdditionalDetailView extends LinearLayout {
    /**
     * Evaluated when the view is constructed, so a flag change afterwards has no effect on this
     * instance; the Boolean is unboxed where setDialysisScheduleInfo tests it.
     */
    private final Boolean healthInsuranceEnabled = FeatureFlags.isFeatureEnabled(FeatureFlag.HEALTH_INSURANCE.getKey());

    private TextView attendingPhysicianView;
    private TextView mrnView;
    private TextView facilityView;
    private TextView dialysisDateView;
    private TextView shiftView;
    private TextView scheduleView;
    private TextView transplantStatusView;
    private TextView primaryCauseView;
    private TextView healthPlanLabelView;
    private TextView healthPlanValueView;

    public PatientAdditionalDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Three-way mapping in which TRUE, FALSE and null each pick a label and a left drawable;
     * Boolean.equals keeps a null argument out of the first two branches.
     */
    private void setTransplantStatus(@Nullable Boolean transplantStatus) {
        if (Boolean.TRUE.equals(transplantStatus)) {
            transplantStatusView.setText("On List");
            transplantStatusView.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.drawable.ic_transplant_status_on_list), null, null, null);
        } else if (Boolean.FALSE.equals(transplantStatus)) {
            transplantStatusView.setText("Not On List");
            transplantStatusView.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.drawable.ic_transplant_status_not_on_list), null, null, null);
        } else {
            transplantStatusView.setText("No Info Available");
            transplantStatusView.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.drawable.ic_transplant_status_unknown), null, null, null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups fill the fields that setDialysisScheduleInfo and setTransplantStatus write
        // to, so those methods must only run after inflation has finished.
        attendingPhysicianView = findViewById(R.id.attending_physician_value_tv);
        mrnView = findViewById(R.id.mrn_value_tv);
        facilityView = findViewById(R.id.facility_value_tv);
        dialysisDateView = findViewById(R.id.dialysis_date_value_tv);
        shiftView = findViewById(R.id.shift_value_tv);
        scheduleView = findViewById(R.id.schedule_value_tv);
        transplantStatusView = findViewById(R.id.transplant_status_value_tv);
        primaryCauseView = findViewById(R.id.primary_cause_value_tv);
        healthPlanLabelView = findViewById(R.id.health_plan_label_tv);
        healthPlanValueView = findViewById(R.id.health_plan_value_tv);
    }

    public void setDialysisScheduleInfo(@NonNull DialysisScheduleReturnObject details) {
        // Each null name part becomes empty before the join, and trim drops the leftover space.
        // For example, first null and last "B" gives " B" then "B", while both null gives " " then
        // "", which is shown as a dash.
        String attendingPhysicianName = ((details.getProviderFirstName() == null ? "" : details.getProviderFirstName()) + " " + (details.getProviderLastName() == null ? "" : details.getProviderLastName())).trim();
        attendingPhysicianView.setText(TextUtils.isEmpty(attendingPhysicianName) ? "–" : attendingPhysicianName);
        mrnView.setText(TextUtils.isEmpty(details.getExternalKey()) ? "–" : details.getExternalKey());
        facilityView.setText(TextUtils.isEmpty(details.getLocationName()) ? "–" : details.getLocationName());
        // Only a non-empty date reaches DateUtils.reformatDate, which is given the MONTH_DATE_YEAR
        // pattern.
        dialysisDateView.setText(!TextUtils.isEmpty(details.getDialysisStartDate()) ? DateUtils.reformatDate(details.getDialysisStartDate(), DateUtils.DatePattern.MONTH_DATE_YEAR) : "–");
        shiftView.setText(TextUtils.isEmpty(details.getShift()) ? "–" : details.getShift());
        scheduleView.setText(TextUtils.isEmpty(details.getSchedule()) ? "–" : details.getSchedule());
        primaryCauseView.setText(!TextUtils.isEmpty(details.getPrimaryCauseOfRenalFailure()) ? details.getPrimaryCauseOfRenalFailure() : "–");

        // With the flag on, an empty plan shows "No Info Available" instead of the dash used for
        // the other fields. With it off, both the label and the value are set to GONE and take no
        // space in the layout.
        if (healthInsuranceEnabled) {
            healthPlanValueView.setText(TextUtils.isEmpty(details.getPrimaryInsurancePlan()) ? "No Info Available" : details.getPrimaryInsurancePlan());
        } else {
            healthPlanLabelView.setVisibility(GONE);
            healthPlanValueView.setVisibility(GONE);
        }

        setTransplantStatus(details.getOnTransplantList());
    }
}
