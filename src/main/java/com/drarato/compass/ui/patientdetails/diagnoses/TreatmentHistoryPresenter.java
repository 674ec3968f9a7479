/*
 * Loads a patient's treatment history over a number of months and turns the entries into a table
 * whose columns are treatments and whose rows are titled measurements. setView must be called
 * before requestTreatmentHistory, which checks the network, stores the parameters and subscribes;
 * a non-empty result is kept and passed to showTreatmentHistory. loadTreatmentHistoryAsync then
 * builds the table on a new thread from the entries and row titles. It flags actual treatment
 * times that fall 30 minutes or more short of the prescribed time, and posts the result to the
 * main thread for showTreatmentTable. retryRequest replays the load with the stored parameters.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.treatmenthistory.TreatmentHistoryResponse;
import com.drarato.compass.network.response.treatmenthistory.TreatmentReturnObject;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.tableview.model.DataCell;
import com.drarato.compass.ui.custom.tableview.model.TableCell;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.contracts.TreatmentHistoryView;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;
import com.drarato.compass.ui.patientdetails.requests.TreatmentHistoryLoader;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Presenter class for the Treatment History screen.
 * Handles API communication, business logic, and updates the view accordingly.
 */
public class TreatmentHistoryPresenter extends RequestPresenter implements RequestPresenter.Listener {

    private final String className = TreatmentHistoryPresenter.class.getName();

    /**
     * Both indexes point into cellValues as built by buildTreatmentTable, which holds one list per
     * title in extractTreatmentValues order, so titles must have at least 13 entries.
     */
    private final int preSittingColumnIndex = 11;   // Index of the actual treatment time values
    private final int postSittingColumnIndex = 12;  // Index of the prescribed treatment time values
    /**
     * 30 × 60 × 1000 = 1,800,000; an actual time this much or more before the prescribed time
     * fails isTimeGapAcceptable.
     */
    private final long minimumTreatmentGapMillis = 30 * 60 * 1000; // 30 minutes in milliseconds

    @NonNull
    private final TreatmentHistoryLoader treatmentRepository; // Repository for fetching treatment data
    @NonNull
    private TreatmentHistoryView view; // UI interface for treatment history screen

    /**
     * Last response with a non-empty return object; null before that and kept when later responses
     * are empty.
     */
    private TreatmentHistoryResponse treatmentHistoryResponse;

    public TreatmentHistoryPresenter(Context context,
                                     PageTracker pageTracker,
                                     TreatmentHistoryLoader treatmentRepository,
                                     SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);
        this.treatmentRepository = treatmentRepository;
    }

    /**
     * Updates the treatment table UI with processed data.
     */
    private void updateTreatmentTable(TableViewData tableViewData, List rowHeaders) {
        // Called only from the main-thread post at the end of buildTreatmentTable.
        view.showTreatmentTable(tableViewData, rowHeaders);
    }

    /**
     * Called when the treatment history request starts.
     */
    private void onTreatmentRetry(Object res) throws Throwable {
        view.showProgress(); // Notify view that session state has changed
        addToRequestQueue("treatmentresult/{patientMasterID}/{numberOfMonths}"); // Register request
    }

    /**
     * Called when treatment history data is successfully loaded.
     */
    private void onTreatmentLoaded(Object treatmentHistoryResponse) throws Throwable {
        removeFromRequestQueue("treatmentresult/{patientMasterID}/{numberOfMonths}"); // Remove request from pending list
        // Check if response is valid and not empty
        TreatmentHistoryResponse response = ((TreatmentHistoryResponse) treatmentHistoryResponse);
        // Empty or null results leave the kept response unchanged.
        if (response != null) {
            if (!AndroidUtils.isNullOrEmpty(response.getReturnObject())) {
                this.treatmentHistoryResponse = response;
                view.showTreatmentHistory(response); // Show treatment history in UI
            } else {
                view.hideLoading(); // Data is empty
            }
        } else {
            view.hideLoading(); // Response is null
        }
    }

    /**
     * Called when fetching treatment history fails.
     */
    private void onTreatmentFailed(Object throwable) throws Throwable {
        // Every failure reaches handleError; logging and the message apply only to a
        // RetrofitException.
        if (throwable instanceof RetrofitException) {
            Logger.logException(className, (RetrofitException) throwable); // Log error
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) throwable)); // Show error to user
        }
        handleError("treatmentresult/{patientMasterID}/{numberOfMonths}", (Throwable) throwable); // Handle failure in request
    }

    /**
     * Walks the entries in order, adding one 14-value row and one date header per entry, so rows
     * and column headers stay index-aligned.
     */
    private void fillTreatmentRows(List<TreatmentReturnObject> returnObjects, @NonNull List<List<String>> rows, @NonNull List<DataCell> columns) {
        int count = 0;
        for (TreatmentReturnObject treatmentHistory : returnObjects) {
            List<String> row = extractTreatmentValues(treatmentHistory);
            DataCell cell = createDateCell(treatmentHistory, count);

            rows.add(row);
            columns.add(cell);
            count++;
        }
    }

    /**
     * Does not check the network, so retryRequest reaches the request directly; progress is hidden
     * when the stream completes or fails.
     */
    private void loadTreatmentHistory() {
        // Execute API call
        disposables.add(treatmentRepository
                .loadTreatmentHistory()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onTreatmentRetry)
                .doOnTerminate(view::hideProgress)
                .subscribe(this::onTreatmentLoaded,
                        this::onTreatmentFailed));
    }


    @NonNull
    private DataCell createDateCell(TreatmentReturnObject treatmentHistory, int count) {
        // Formats the treatment date as month, day and year
        String treatmentDate = treatmentHistory.getTreatmentDate();
        String formattedDate = DateUtils.reformatDate(treatmentDate, DateUtils.DatePattern.MONTH_DATE_YEAR);

        return new DataCell(formattedDate);
    }


    /**
     * Pairs cells by position: cell i of the actual-time list is compared with cell i of the
     * prescribed-time list, and its visible flag takes the result of isTimeGapAcceptable. Both
     * lists have one cell per entry, so their lengths match.
     */
    private void markTimeWarnings(List<List<TableCell>> cellValues) {
        List<TableCell> preSittingColumn = cellValues.get(preSittingColumnIndex);
        List<TableCell> postSittingColumn = cellValues.get(postSittingColumnIndex);

        int count = 0;
        for (TableCell preCell : preSittingColumn) {
            TableCell postCell = postSittingColumn.get(count);

            if (isTimeGapAcceptable(preCell.getText(), postCell.getText())) {
                preCell.setVisible(true);
            } else {
                preCell.setVisible(false);
            }

            count++;
        }
    }

    /**
     * The order here fixes the table's row order: value i becomes row i, matching titles[i], with
     * actual time at 11 and prescribed time at 12. There are 14 values, so with at least one entry
     * a titles array longer than 14 fails.
     */
    private List<String> extractTreatmentValues(TreatmentReturnObject item) {
        List<String> rowData = new ArrayList<>();

        rowData.add(item.getPreSittingBloodPressure());
        rowData.add(item.getPostSittingBloodPressure());
        rowData.add(item.getPreStandingBloodPressure());
        rowData.add(item.getPostStandingBloodPressure());
        rowData.add(item.getAverageDeliveredBFR());
        rowData.add(item.getPreWeight());
        rowData.add(item.getPostWeight());
        rowData.add(item.getFluidRemoved());
        rowData.add(item.getEdw());
        rowData.add(item.getEdwDeviation());
        rowData.add(item.getMeanKECN());
        rowData.add(item.getActualTreatmentTime());
        rowData.add(item.getPrescribedTreatmentTime());
        rowData.add(item.getClinicID());

        return rowData;
    }

    @NonNull
    private List<TableCell> buildTreatmentColumn(int index, List<List<String>> cellValues) {
        // Create a list for a column with each value in the list represent a row value
        List<TableCell> treatmentColumn = new ArrayList<>();
        // Reads the value at index from every entry, so the list forms one table row across all
        // treatments.
        for (List<String> rows : cellValues) {
            //Treatment request can return null so we put "–" instead of empty cell
            TableCell cell = new TableCell(!TextUtils.isEmpty(rows.get(index)) ? rows.get(index) : "–");
            cell.setVisible(true); // Always visible initially (visibility may be updated later)
            treatmentColumn.add(cell);
        }
        return treatmentColumn;
    }

    /**
     * Returns false only when both texts parse and the actual time is 30 minutes or more earlier
     * than the prescribed one. Example: 45 minutes earlier gives 2,700,000 ms, not below
     * 1,800,000, so false; 15 minutes earlier gives 900,000, so true. Unparseable text, equal
     * times or an actual time after the prescribed one all return true.
     */
    private boolean isTimeGapAcceptable(String startTime, String endTime) {
        Date start = DateUtils.parseDate(startTime, DateUtils.DatePattern.HOURS_MINS);
        Date end = DateUtils.parseDate(endTime, DateUtils.DatePattern.HOURS_MINS);

        if (start == null || end == null) return true;

        if (start.before(end)) {
            long duration = end.getTime() - start.getTime();
            return duration < minimumTreatmentGapMillis;
        }

        return true;
    }

    /**
     * Runs on the worker thread started by loadTreatmentHistoryAsync and touches no view until the
     * final post. Row headers are the titles and column headers the entry dates; the row headers
     * go to the view separately, and TableViewData gets null for them.
     */
    private void buildTreatmentTable(List returnObjects, String[] titles) {
        List<TextCell> rowHeaderList = new ArrayList<>();
        List<List<TableCell>> cellValues = new ArrayList<>();
        List<DataCell> columnHeaderList = new ArrayList<>();
        List<List<String>> rows = new ArrayList<>();

        fillTreatmentRows(returnObjects, rows, columnHeaderList);

        // Create the treatment columns
        int count = 0;
        for (String title : titles) {
            // Add the header
            rowHeaderList.add(new TextCell(title));

            // Add the column
            cellValues.add(buildTreatmentColumn(count, rows));

            count++;
        }

        // Needs the rows at indexes 11 and 12, so it runs only after every title's row is built.
        markTimeWarnings(cellValues);

        TableViewData tableViewData = new TableViewData(null, columnHeaderList, cellValues, null);

        // Post the processed data to the UI thread
        new Handler(Looper.getMainLooper()).post(() -> {
            updateTreatmentTable(tableViewData, rowHeaderList);
        });
    }

    /**
     * Not set by the constructor; the field stays null until this is called.
     */
    public void setView(@NonNull TreatmentHistoryView view) {
        this.view = view;
    }

    @Override
    public void retryRequest(@NonNull String url) {
        switch (url) {
            // Only the exact treatment key reloads; other keys are ignored.
            case "treatmentresult/{patientMasterID}/{numberOfMonths}":
                loadTreatmentHistory();
                break;
            default:
        }
    }

    /**
     * Nothing is stored or loaded when checkNetwork stops the call; patientId and monthCount go to
     * the loader for this and later retries.
     */
    public void requestTreatmentHistory(String patientId, int monthCount) {
        if (checkNetwork(view)) return;
        treatmentRepository.setRequestValues(new TreatmentHistoryLoader.TreatmentHistoryParams(patientId, monthCount));
        loadTreatmentHistory();
    }

    /**
     * Returns the last non-empty response, or null before one arrives.
     */
    public TreatmentHistoryResponse getTreatmentHistoryResponse() {
        return treatmentHistoryResponse;
    }

    /**
     * Each call starts a new thread that reads the passed list and array, so they must not be
     * changed until the table has been posted.
     */
    public void loadTreatmentHistoryAsync(@NonNull List<TreatmentReturnObject> returnObjects, @NonNull String[] titles) {
        new Thread(() -> buildTreatmentTable(returnObjects, titles)).start();
    }
}
