/*
 * Loads one patient's hospitalisation list over the network and turns a list of summaries into
 * table data for display. setPatientId stores the patient in the loader and starts the load. On
 * subscribe the hooks show progress and enqueue the request key. On success the result goes to the
 * view and the key is dequeued; on a RetrofitException an error is shown and the key goes to
 * handleError. retryRequest replays the load with the parameters already stored in the loader,
 * while buildHospitalisationTable runs separately and makes one row per summary, with admission
 * dates as row header and joined diagnoses as the single cell.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.hospitalisationlist.Diagnosis;
import com.drarato.compass.network.response.hospitalisationlist.HospitalisationSummary;
import com.drarato.compass.network.response.hospitalisationlist.HospitalizationResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.tableview.model.DataCell;
import com.drarato.compass.ui.custom.tableview.model.TableCell;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.contracts.HospitalisationListView;
import com.drarato.compass.ui.patientdetails.requests.HospitalizationLoader;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the hospitalisation list of one patient. It also builds the table of admission
 * dates and discharge diagnoses. The key "hospitalization/{patientMasterID}" must be spelled
 * identically in addToRequestQueue, removeFromRequestQueue, handleError and retryRequest, because retryRequest
 * matches it by exact string equality.
 */
public class HospitalisationPresenter extends RequestPresenter implements RequestPresenter.Listener {
    private final String className = HospitalisationPresenter.class.getName();
    private final HospitalisationListView view;
    /**
     * Joins the pieces of an admission date range in formatAdmissionDates, so each piece after the
     * first starts on a new line after a dash.
     */
    private final String diagnosisSeparator = " -\n";

    @NonNull
    private final HospitalizationLoader hospitalisationRepository;

    /**
     * The view and the loader are kept for the presenter's lifetime; context, page tracker and
     * scheduler transformers go to RequestPresenter, whose checkNetwork, request queue,
     * disposables and config are used below.
     */
    public HospitalisationPresenter(Context context, HospitalisationListView view,
                                    PageTracker pageTracker,
                                    HospitalizationLoader hospitalisationRepository,
                                    SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);

        this.view = view;
        this.hospitalisationRepository = hospitalisationRepository;
    }

    /**
     * Success handler: only a HospitalizationResponse is forwarded to the view, but the request
     * key is removed from the queue for any emitted value.
     */
    private void onHospitalisationLoaded(Object responseValue) throws Throwable {
        if (responseValue instanceof HospitalizationResponse) {
            view.showHospitalisations(((HospitalizationResponse) responseValue).getReturnObject());

        }
        removeFromRequestQueue("hospitalization/{patientMasterID}");
    }

    /**
     * Error handler: a RetrofitException becomes a user message and is passed with the request key
     * to handleError; other throwable types reach neither the view nor handleError.
     */
    private void onHospitalisationFailed(Object throwable) throws Throwable {
        if (throwable instanceof RetrofitException) {
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) throwable));
            handleError("hospitalization/{patientMasterID}", (Throwable) throwable);
        }
    }

    /**
     * Runs on subscribe, before any response: shows progress and registers the request key that
     * onHospitalisationLoaded removes and onHospitalisationFailed passes to handleError.
     */
    private void onHospitalisationSaved(Object resp) throws Throwable {
        view.showProgress();
        addToRequestQueue("hospitalization/{patientMasterID}");
    }

    /**
     * Starts the request unless checkNetwork returns true; the subscription is kept in the
     * inherited disposables, and doOnTerminate hides progress when the stream completes or fails.
     */
    private void loadHospitalisation() {
        if (checkNetwork(view)) return;
        disposables.add(hospitalisationRepository.loadHospitalization()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onHospitalisationSaved)
                .doOnTerminate(view::hideProgress).subscribe(
                        this::onHospitalisationLoaded,
                        this::onHospitalisationFailed)
        );

    }

   // Builds the Discharge Diagnosis header column.
    @NonNull
    private List<DataCell> createDiagnosisHeader() {
        List<DataCell> columnHeaderList = new ArrayList<>();
        // A single header cell, matching the single cell each row gets from buildDiagnosisRows.
        DataCell columnHeaderCell = new DataCell("Discharge Diagnosis  ");
        columnHeaderList.add(columnHeaderCell);
        return columnHeaderList;
    }

   // Splits admission dates on "-" and rejoins the trimmed parts with the separator and a line break.
    @NonNull
    private String formatAdmissionDates(String admissionDates) {
        // Example: "A - B" splits into "A " and " B", which are trimmed and joined as "A -", a
        // line break, then "B". A hyphen inside a value also splits it, and a null argument throws
        // on split.
        String[] splitedDates = admissionDates.split("-");
        StringBuilder formattedDate = new StringBuilder();
        for (int i = 0; i < splitedDates.length; i++) {
            formattedDate.append(splitedDates[i].trim());
            // The separator goes only between parts, so no dash or line break trails the last
            // part.
            if (i < splitedDates.length - 1) {
                formattedDate.append(diagnosisSeparator);
            }
        }
        return formattedDate.toString();
    }

   // Builds the diagnosis cell of a row together with its measured text width.
    @NonNull
    private List<TableCell> buildDiagnosisRows(@NonNull HospitalisationSummary response) {
        // Each row gets exactly one cell: the joined diagnoses plus their measured width as a
        // string.
        List<TableCell> hospitalisationColumn = new ArrayList<>();
        StringBuilder sb = joinDiagnoses(response);
        String textWidth = measureTextWidth(sb.toString());
        TableCell diagnosisColumn = new TableCell(sb.toString(), textWidth);
        hospitalisationColumn.add(diagnosisColumn);
        return hospitalisationColumn;
    }

   // Joins the diagnoses, one per line when there is more than one.
    private StringBuilder joinDiagnoses(@NonNull HospitalisationSummary response) {
        // An empty builder comes back when the summary has no diagnoses, so the cell text is empty
        // in that case.
        StringBuilder sb = new StringBuilder();
        if (!AndroidUtils.isNullOrEmpty(response.getDiagnoses())) {
            for (Diagnosis diagnosis : response.getDiagnoses()) {
                // With two or more diagnoses each one, the last included, is followed by the
                // system line separator; with exactly one the builder is replaced by that
                // diagnosis alone. Example: [A, B] gives A, separator, B, separator, while [A]
                // gives just A.
                if(response.getDiagnoses().size() > 1){
                    sb.append(diagnosis.getDiagnosis());
                    sb.append(System.getProperty("line.separator"));
                }
                else{
                    sb = new StringBuilder(diagnosis.getDiagnosis());
                }

            }
        }
        return sb;
    }

   // Builds admission date column row cells and calculates column width.
    private void addAdmissionRow(@NonNull List<TextCell> rowHeaderList, @NonNull HospitalisationSummary response) {
        // The row header shows the formatted dates, but its width is measured from the joined
        // diagnoses, the same text buildDiagnosisRows measures, so the header and cell of a row
        // carry the same width value.
        String formattedDate = formatAdmissionDates(response.getAdmissionDates());
        StringBuilder sb = joinDiagnoses(response);
        String textWidth = measureTextWidth(sb.toString());
        TextCell cell = new TextCell(formattedDate, textWidth);
        rowHeaderList.add(cell);
    }

    // Measures text width using Paint.
    @NonNull
    private String measureTextWidth(String text) {
        // A fresh Paint with default settings measures the text's bounding box, and its width in
        // pixels is returned as a decimal string.
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return String.valueOf(bounds.width());
    }


    @Override
    public void release() {
        super.release();
    }

    /**
     * Called with a queued request key; only the exact hospitalisation key triggers a reload, and
     * any other string is ignored.
     */
    @Override
    public void retryRequest(@NonNull String url) {
        switch (url) {
            case "hospitalization/{patientMasterID}":
                loadHospitalisation();
                break;
            default:
        }
    }

    /**
     * Stores the patient id in the loader's request values before loading, so a later retry reuses
     * the same id.
     */
    public void setPatientId( String patientId) {

        hospitalisationRepository.setRequestValues(new HospitalizationLoader.HospitalizationParams(patientId));
        loadHospitalisation();
    }

    /**
     * Builds rows in list order; rowHeaderList and cellValues grow together, so index i of both
     * describes summary i. An empty list yields a table with only the column header.
     */
    @NonNull
    public TableViewData buildHospitalisationTable(@NonNull List<HospitalisationSummary> hospitalisationList) {
        List<TextCell> rowHeaderList = new ArrayList<>();
        List<List<TableCell>> cellValues = new ArrayList<>();

        for (HospitalisationSummary summary : hospitalisationList) {//Add data for every row.
            cellValues.add(buildDiagnosisRows(summary));
            addAdmissionRow(rowHeaderList, summary);
        }

        List<DataCell> columnHeaderList = createDiagnosisHeader();
        TableViewData tableViewData = new TableViewData(rowHeaderList, columnHeaderList, cellValues, null);
        tableViewData.setColumnHeaderList(columnHeaderList);
        tableViewData.setRowHeaderList(rowHeaderList);
        tableViewData.setCellValues(cellValues);
        return tableViewData;
    }
}
