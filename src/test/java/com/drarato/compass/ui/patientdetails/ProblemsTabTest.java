package com.drarato.compass.ui.patientdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.TestBackend;
import com.drarato.compass.network.CompassNotificationType;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.DatePickerDialogFragment;
import com.drarato.compass.ui.custom.tableview.CategoryTableView;
import com.drarato.compass.ui.patientdetails.dialogs.DiagnosisOptionsBottomSheet;
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisCategoriesFragment;
import com.drarato.compass.ui.patientdetails.fragments.ResolveProblemListFragment;
import com.drarato.compass.ui.patientdetails.fragments.VoidProblemDialogFragment;
import com.drarato.compass.util.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import backend.StandInBackend;

/**
 * The Problems tab: the problem list by category, and a problem's resolve, void and onset-date
 * actions, reached by a tap on its row header.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemsTabTest extends PatientDetailsTest {

    private static final String RESOLVE = "diagnosis/episodeofcare/2001/patient/1001/resolve";
    private static final String VOID = "diagnosis/episodeofcare/2001/patient/1001/void";
    private static final String EDIT_ONSET = "diagnosis/episodeofcare/2001/patient/1001/editonset";

    private PatientDetailsActivity details;
    private CategoryTableView table;

    private void openProblems() throws IOException {
        TestBackend.write("diagnosis/categories/episodeofcare/2001", "{\"returnCode\":0,\"returnObject\":[{\"categoryName\":\"Renal\",\"diagnoses\":["
                + "{\"diagnosisFhirResourceId\":\"dx-1\",\"onsetDate\":\"2019-05-02T00:00:00\",\"diagnosisDescription\":\"End stage renal disease\",\"icd10Code\":\"N18.6\",\"isEditable\":true},"
                + "{\"diagnosisFhirResourceId\":\"dx-2\",\"onsetDate\":\"2015-08-10T00:00:00\",\"diagnosisDescription\":\"Hypertension\",\"icd10Code\":\"I10\",\"isEditable\":true}]}]}");
        details = launchPatient();
        DiagnosisCategoriesFragment problems = tab(details, "Problems", DiagnosisCategoriesFragment.class);
        table = problems.getView().findViewById(R.id.diagnosis_table_view);
        waitUntil(() -> table.getVisibility() == View.VISIBLE && texts(table).contains("Hypertension"));
    }

    /** Taps the row header of the row and picks the action in the options sheet. */
    private void chooseAction(int row, int action) {
        RecyclerView rows = table.getRowHeaderRecyclerView();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.row_header_one_tv).performClick();
        DiagnosisOptionsBottomSheet[] sheet = new DiagnosisOptionsBottomSheet[1];
        waitUntil(() -> (sheet[0] = (DiagnosisOptionsBottomSheet) details.getSupportFragmentManager()
                .findFragmentByTag(DiagnosisOptionsBottomSheet.class.getCanonicalName())) != null && sheet[0].getView() != null);
        sheet[0].getView().findViewById(action).performClick();
    }

    private <T extends DialogFragment> T dialog(String tag) {
        DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(() -> (dialog[0] = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getDialog() != null);
        @SuppressWarnings("unchecked") T found = (T) dialog[0];
        return found;
    }

    @Test
    public void resolvingAProblemPostsTheChosenProblemAndReloadsTheList() throws IOException {
        openProblems();
        assertTrue(texts(table).toString(), texts(table).containsAll(List.of("Renal", "End stage renal disease", "N18.6")));
        long loads = requests("diagnosis/categories/episodeofcare/2001");

        chooseAction(2, R.id.problem_list_action_resolve);
        ResolveProblemListFragment resolve = dialog(ResolveProblemListFragment.Factory.getClassName());
        resolve.getDialog().findViewById(R.id.btn_resolve_problem_resolve).performClick();

        waitUntil(() -> lastRequest(RESOLVE) != null);
        StandInBackend.Entry posted = lastRequest(RESOLVE);
        assertEquals("POST", posted.method);
        assertTrue(posted.body, posted.body.contains("\"diagnosisFhirResourceId\":\"dx-2\"") && posted.body.contains("\"icd10Code\":\"I10\""));
        waitUntil(() -> requests("diagnosis/categories/episodeofcare/2001") > loads);
    }

    @Test
    public void aRetryAfterAProblemIsResolvedDoesNotResolveItAgain() throws IOException {
        openProblems();
        long loads = requests("diagnosis/categories/episodeofcare/2001");
        chooseAction(2, R.id.problem_list_action_resolve);
        ResolveProblemListFragment resolve = dialog(ResolveProblemListFragment.Factory.getClassName());
        resolve.getDialog().findViewById(R.id.btn_resolve_problem_resolve).performClick();
        waitUntil(() -> requests("diagnosis/categories/episodeofcare/2001") > loads);

        // another request times out, and the user retries the requests still pending
        EventBus.Companion.getInstance().publish(CompassNotificationType.EVENT_TIMEOUT.getValue());
        ActionDialogFragment retry = dialog(ActionDialogFragment.RETRY_ID);
        retry.getDialog().findViewById(R.id.positive_btn).performClick();
        long settled = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > settled);

        assertEquals(1, requests(RESOLVE));
    }

    @Test
    public void voidingAProblemPostsIt() throws IOException {
        openProblems();
        chooseAction(1, R.id.problem_list_action_delete);
        VoidProblemDialogFragment confirm = dialog(VoidProblemDialogFragment.Companion.getTag());
        confirm.getDialog().findViewById(R.id.btn_void_problem_delete).performClick();

        waitUntil(() -> lastRequest(VOID) != null);
        assertTrue(lastRequest(VOID).body, lastRequest(VOID).body.contains("\"diagnosisFhirResourceId\":\"dx-1\""));
    }

    @Test
    public void editingTheOnsetDatePostsTheDatePicked() throws IOException {
        openProblems();
        chooseAction(1, R.id.problem_list_action_edit);
        DatePickerDialogFragment picker = dialog(DatePickerDialogFragment.TAG);
        DatePickerDialog pickerDialog = (DatePickerDialog) picker.getDialog();
        pickerDialog.updateDate(2019, 4, 9);
        pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> lastRequest(EDIT_ONSET) != null);
        String body = lastRequest(EDIT_ONSET).body;
        assertTrue(body, body.contains("\"dateToUpdate\":\"2019-05-09") && body.contains("\"diagnosisFhirResourceId\":\"dx-1\""));
    }

    /** With the problems answered so, the tab shows no records in place of the table. */
    private static void showsNoRecords(String answer) throws IOException {
        TestBackend.write("diagnosis/categories/episodeofcare/2001", answer);
        DiagnosisCategoriesFragment problems = tab(launchPatient(), "Problems", DiagnosisCategoriesFragment.class);
        View empty = problems.getView().findViewById(R.id.no_records_layout);
        waitUntil(() -> requests("diagnosis/categories/episodeofcare/2001") > 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, problems.getView().findViewById(R.id.diagnosis_table_view).getVisibility());
    }

    @Test
    public void noProblemsShowNoRecords() throws IOException {
        showsNoRecords("{\"returnCode\":0,\"returnObject\":[]}");
    }

    @Test
    public void anErrorWithoutAMessageShowsNoRecords() throws IOException {
        showsNoRecords("{\"status\":404,\"body\":{}}");
    }
}
