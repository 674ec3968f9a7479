/*
 * Fetches lab results for a patient, lab category and modality, and turns the kept response into
 * table data. setView must be called before requestLabHistory, since loading calls checkNetwork
 * and the progress and empty-state methods on the view. requestLabHistory stores the parameters in
 * the fetcher and subscribes: the subscribe hook shows progress and enqueues the request key,
 * success dequeues it and keeps a response only when it has labs, and failure passes the key to
 * handleError. buildLabTable reads that kept response, so it can run only after a load that
 * delivered labs.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.labhistory.Lab;
import com.drarato.compass.network.response.labhistory.LabHistoryResponse;
import com.drarato.compass.network.response.labhistory.ReturnObject;
import com.drarato.compass.network.response.labhistory.Value;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.tableview.model.DataCell;
import com.drarato.compass.ui.custom.tableview.model.TableCell;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.contracts.StatusView;
import com.drarato.compass.ui.patientdetails.requests.LabHistoryFetcher;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LabHistoryPresenter extends RequestPresenter implements RequestPresenter.Listener {
    private final String className = LabHistoryPresenter.class.getName();
    @NonNull
    private final LabHistoryFetcher labRepository;
    /**
     * Not set by the constructor; stays null until setView is called.
     */
    @NonNull
    private StatusView view;
    /**
     * Last response that contained at least one lab; null until then, and left unchanged by later
     * responses without labs.
     */
    private LabHistoryResponse labHistoryResponse;

    public LabHistoryPresenter(Context context,
                               PageTracker pageTracker,
                               LabHistoryFetcher labRepository, SchedulerTransformers schedulerTransformers) {

        super(context, pageTracker, schedulerTransformers);

        this.labRepository = labRepository;
    }

    public void setView(@NonNull StatusView view) {
        this.view = view;
    }

    /**
     * Runs on subscribe: shows progress and registers the key that onLabHistoryFetched removes and
     * onLabHistoryFailed passes to handleError.
     */
    private void onLabHistoryLoaded(Object resp) throws Throwable {
        view.showProgress();
        addToRequestQueue("labresult/category/{patientMasterID}/{labCategoryType}/{modalityTypeID}");
    }

    private void loadLabHistory() {
        if (checkNetwork(view)) return;
        // Composed with the Single scheduler transformer; progress is hidden when the request
        // succeeds or fails.
        disposables.add(labRepository.createObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe(this::onLabHistoryLoaded)
                .doOnTerminate(view::hideProgress)
                .subscribe(this::onLabHistoryFetched,
                        this::onLabHistoryFailed));
    }

    private void onLabHistoryFetched(Object responseValue) throws Throwable {
        // The key is removed before the response is inspected, so it leaves the queue even for
        // null or empty responses.
        removeFromRequestQueue("labresult/category/{patientMasterID}/{labCategoryType}/{modalityTypeID}");
        LabHistoryResponse response = ((LabHistoryResponse) responseValue);
        // Only a response with a return object and a non-empty lab list is kept and reported with
        // showEmptyState; a null response, null return object or empty labs call hideEmptyState
        // instead.
        if (response != null) {
            if (response.getReturnObject() != null && !AndroidUtils.isNullOrEmpty(response.getReturnObject().getLabs())) {
                this.labHistoryResponse = response;
                view.showEmptyState();
            } else {
                view.hideEmptyState();
            }
        } else {
            view.hideEmptyState();
        }
    }
////event thrown on error in API request
    private void onLabHistoryFailed(Object throwable) throws Throwable {
        // Logging and the user message apply only to a RetrofitException, but every failure
        // reaches handleError with the request key.
        if (throwable instanceof RetrofitException) {
            Logger.logException(className, (RetrofitException) throwable);
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) throwable));
        }
        handleError("labresult/category/{patientMasterID}/{labCategoryType}/{modalityTypeID}", (Throwable) throwable);
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Only the exact lab-result key reloads, using the parameters last stored by
     * requestLabHistory; other keys are ignored.
     */
    @Override
    public void retryRequest(@NonNull String url) {
        switch (url) {
            case "labresult/category/{patientMasterID}/{labCategoryType}/{modalityTypeID}":
                loadLabHistory();
                break;
            default:
        }
    }

    /**
     * Stores patient, category and modality in the fetcher, then loads; a retry reuses these
     * values.
     */
    public void requestLabHistory(String patientId, String labCategoryType, int modalayId) {
        labRepository.setRequestValues(new LabHistoryFetcher.LabHistoryValues(patientId, labCategoryType, modalayId));
        loadLabHistory();
    }

    /**
     * Precondition: labHistoryResponse must be non-null, which holds only after a load with labs.
     * A null return object gives a table with no headers, rows or cells.
     */
    @NonNull
    public TableViewData buildLabTable() {

        List<TextCell> rowHeaderList = new ArrayList<>();
        List<DataCell> columnHeaderList = new ArrayList<>();
        List<List<TableCell>> cellValues = new ArrayList<>();

        ReturnObject response = labHistoryResponse.getReturnObject();
        if (response != null) {

            //Add column headers from the response, or the default ones
            if (!AndroidUtils.isNullOrEmpty(response.getHeaders())) {
                // With server headers the column list is "Unit" followed by them, one more than
                // the header count; the padded defaults are used only when headers are null or
                // empty.
                columnHeaderList.add(new DataCell("Unit"));
                for (String header : labHistoryResponse.getReturnObject().getHeaders()) {
                    columnHeaderList.add(new DataCell(header));
                }
            } else {
                columnHeaderList.add(new DataCell("Unit      "));
                columnHeaderList.add(new DataCell("Date      "));
                columnHeaderList.add(new DataCell("Result    "));
            }

            //Add row headers and data from the response, with "–" where a value is missing
            if (!AndroidUtils.isNullOrEmpty(response.getLabs())) {
                for (Lab lab : response.getLabs()) {
                    rowHeaderList.add(new TextCell(lab.getName()));
                    List<TableCell> cellList = new ArrayList<>();
                    // Each row starts with the unit cell, then a date cell and a result cell for
                    // every value, so a lab with two values has 1 + 2 × 2 = 5 cells.
                    TableCell unitCell = new TableCell(lab.getUnits() != null ? lab.getUnits() : "–");
                    unitCell.setVisible(true);
                    cellList.add(unitCell);
                    if (!AndroidUtils.isNullOrEmpty(lab.getValues())) {
                        for (Value value : lab.getValues()) {
                            // The date cell falls back to "–" when the date is null or does not
                            // parse as an ISO local date-time.
                            String cellValue = "–";
                            if (value.getDate() != null) {
                                Date date = DateUtils.parseDate(value.getDate(), DateUtils.DatePattern.ISO_LOCAL_DATE_TIME);
                                if (date != null) {
                                    cellValue = DateUtils.formatDate(date);
                                }
                            }
                            TableCell cell = new TableCell(cellValue);
                            cell.setVisible(true);
                            cellList.add(cell);

                            TableCell valueCell = new TableCell(value.getValue() != null ? value.getValue() : "–");


                            // The visible flag is false only when inRange is explicitly false; a
                            // missing inRange counts as in range.
                            valueCell.setVisible(value.getInRange() != null ? value.getInRange() : true);
                            cellList.add(valueCell);
                        }
                    } else {
                        // A lab without values gets one placeholder cell after the unit, so rows
                        // can differ in length.
                        cellList.add(new TableCell("–"));
                    }
                    cellValues.add(cellList);
                }
            }
        }
        TableViewData tableViewData = new TableViewData(rowHeaderList, columnHeaderList, cellValues, null);
        tableViewData.setColumnHeaderList(columnHeaderList);
        tableViewData.setRowHeaderList(rowHeaderList);
        tableViewData.setCellValues(cellValues);
        return tableViewData;

    }

    /**
     * Returns the same kept response that buildLabTable reads, or null before any load with labs.
     */
    public LabHistoryResponse getLabHistoryResponse() {
        return labHistoryResponse;
    }
}
