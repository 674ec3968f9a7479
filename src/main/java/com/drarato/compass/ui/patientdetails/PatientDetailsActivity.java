/*
 * Shows one patient's details by building a PatientDetailsFragment from the launch intent's extras
 * and relaying screen-level events to it. launch packs the patient list item and episode of care
 * into the intent and starts the screen for a result with request code 200. When a child screen
 * returns, result 511, or RESULT_OK for request 200, closes this screen with RESULT_OK; result 515
 * switches to the Orders tab and shows a dismissable banner with the pended-orders count. The
 * fragment field is set in onCreate, and every later callback dereferences it.
 */
package com.drarato.compass.ui.patientdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId;
import com.drarato.compass.network.response.patientlist.ListItem;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.ui.patientdetails.adapters.PatientDetailsTabAdapter;
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailsFragment;
import com.drarato.compass.ui.patientdetails.fragments.PrescriptionSummaryFragment;

public class PatientDetailsActivity extends BaseActivity {

    private PatientDetailsFragment presenter;

    public static void launch(
            @NonNull Activity activity,
            ListItem patientObject,
            EpisodeOfCareFHIRId episodeOfCare) {

        Intent intent = new Intent(activity, PatientDetailsActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above
        // it cleared and receives the new intent instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Put the Parcelable extras into a Bundle.
        Bundle args = new Bundle();
        args.putParcelable("patient_object", patientObject);
        args.putParcelable("episode_of_care", episodeOfCare);

        intent.putExtras(args);

        // 200 is the request code that onActivityResult pairs with RESULT_OK to close the screen.
        activity.startActivityForResult(intent, 200);
    }

    private void showPendingOrdersCount(int pendedOrdersCount) {
        NotificationBanner.Builder message = new NotificationBanner.Builder();

        String messageText;

        // Exactly one pended order picks the singular string; 0 and every other count pick the
        // plural one.
        if (pendedOrdersCount == 1) {
            messageText = getString(R.string.pending_number_of_orders_pended_singular);
        } else {
            messageText = getString(R.string.pending_number_of_orders_pended_plural);
        }

        // The chosen string is a format pattern filled with the count, so a count of 3 yields the
        // plural text with 3 in it.
        messageText = String.format(messageText, pendedOrdersCount);

        message.setMessage(messageText);
        message.setDismissable(true);
        message.setBackgroundColorRes(R.color.transplant_status_on_list);
        message.setDuration(0);
        showPeekBar(message);
    }

    public void onRefresh() {
        // The refresh callback is routed to the fragment's full-screen webview preparation, and
        // load-more below to its restore step.
        presenter.prepareFullScreenWebview();
    }

    public void onLoadMore() {
        presenter.restoreAfterFullScreenWebview();
    }

    public void selectTab(String tabName) {
        presenter.selectTab(tabName);
    }

    public void resetSummary() {
        // Acts only when the tab adapter's current fragment is a PrescriptionSummaryFragment. It
        // then reloads the document structure with 0 and hides the summary; on any other tab
        // nothing happens.
        if (PatientDetailsTabAdapter.getCurrentFragment() instanceof PrescriptionSummaryFragment) {
            PrescriptionSummaryFragment fragment =
                    (PrescriptionSummaryFragment) PatientDetailsTabAdapter.getCurrentFragment();

            fragment.loadDocumentStructure(0);
            fragment.setSummaryVisible(false);
        }
    }

    @Override
    public void onConnected(boolean isConnected) {
        super.onConnected(isConnected);

        presenter.onTimeout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 511 closes the screen whatever the request code. RESULT_OK closes it only for
        // request 200, and OK under any other request code falls through with no effect. Either
        // way, RESULT_OK is passed on to this screen's own caller.
        if (resultCode == 511 ||
                (requestCode == 200 &&
                 resultCode == Activity.RESULT_OK)) {

            setResult(Activity.RESULT_OK);
            finish();

        } else if (resultCode == 515) {
            // The Orders tab is selected even when no intent comes back.
            presenter.selectTab("Orders");
            if (data != null) {
                // A missing extra defaults to 0, which shows the plural text with 0.
                showPendingOrdersCount(
                        data.getIntExtra("pended_orders_count", 0));
            }
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The summary is dismissed after the default back handling has already run.
        presenter.dismissSummary();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_details);

        // The launch extras, patient_object and episode_of_care, go straight to the fragment
        // factory. presenter must be set here, because later callbacks use it without a null
        // check.
        presenter = PatientDetailsFragment.newInstance(getIntent().getExtras());

        replaceFragmentSimple(presenter, PatientDetailsFragment.TAG);
    }

    @Override
    public boolean isUnauthorizedHandlingEnabled() {
        return true;
    }
}
