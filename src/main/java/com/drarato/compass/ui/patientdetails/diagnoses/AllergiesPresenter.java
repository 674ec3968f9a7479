/*
 * Loads a patient's allergy list and turns it into table data for an AllergiesTableView.
 * getAllergiesInfo stores the patient id in the AllergiesRequest and starts loadAllergies.
 * loadAllergies runs the request on the configured schedulers, flattens the response's entries,
 * sorts them with AllergyNameComparator and hands the sorted list to the view's showAllergyItems.
 * showAllergies, the AllergiesView callback, builds one column per allergy holding reaction,
 * severity and type cells, in the same order as the row headers from getAllergyRows. The request
 * is tracked in the request queue under the key allergy/{patientMasterID}, which retryRequest
 * matches to rerun the load.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.patientdetail.AllergiesResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.tableview.model.DataCell;
import com.drarato.compass.ui.custom.tableview.model.TableCell;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.contracts.AllergiesTableView;
import com.drarato.compass.ui.patientdetails.contracts.AllergiesView;
import com.drarato.compass.ui.patientdetails.requests.AllergiesRequest;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.comparators.AllergyNameComparator;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AllergiesPresenter extends RequestPresenter implements AllergiesView {

    private final AllergiesTableView view;
    /**
     * Tag passed to Logger when a RetrofitException is logged.
     */
    private final String className = AllergiesPresenter.class.getName();
    @NonNull
    private final AllergiesRequest allergiesRequest;
    public AllergiesPresenter(Context context,
                              AllergiesTableView view,
                              PageTracker pageTracker,
                              SchedulerTransformers config) {
        super(context, pageTracker, config);
        this.view = view;
        // Obtained once per presenter; getAllergiesInfo overwrites its values before each load,
        // and retryRequest reuses whatever values were set last.
        this.allergiesRequest = ApiEndpoints.RequestFactory.getAllergies();
    }

    /**
     * When checkNetwork returns true nothing is subscribed, so no progress, queue entry or
     * callback follows. doOnTerminate hides progress after success or error. toSortedList gathers
     * every entry into one list before subscribe sees it, so an empty return object gives an empty
     * list. A null from getReturnObject makes RxJava's map signal a NullPointerException to
     * onAllergiesError.
     */
    private void loadAllergies() {

        if (checkNetwork(view))
            return;

        disposables.add(
                allergiesRequest.createObservable()
                        .compose(config.applyObservableSchedulers())
                        .doOnSubscribe(this::onAllergiesStarted)
                        .doOnTerminate(view::hideProgress)
                        .map(AllergiesResponse::getReturnObject)
                        .flatMap(Observable::fromIterable)
                        .toSortedList(new AllergyNameComparator())
                        .subscribe(
                                this::onAllergiesLoaded,
                                this::onAllergiesError
                        )

        );
    }

    /**
     * Builds one column header and one cell list per allergy, in the order given. Entries with an
     * empty name still get a header.
     */
    private void buildAllergyTable(@NonNull List<AllergiesResponse.ReturnObject> models) {

        List<List<TableCell>> rowData = new ArrayList<>();
        List<TextCell> columnHeaderData = new ArrayList<>();
        // For example, a single entry named "No Known Allergies" leaves this false, while one
        // named "Penicillin" sets it.
        boolean hasKnownAllergy = false;
        int index = 0;

        for (AllergiesResponse.ReturnObject model : models) {
            columnHeaderData.add(new TextCell(model.getName()));

            // Set once any entry names an actual allergy
            if ((!TextUtils.isEmpty(model.getName())) &&
                    (!model.getName().contains("No Known"))) {
                hasKnownAllergy = true;
            }

            rowData.add(buildAllergyRow(index, model));
            index++;
        }

        // With no entry naming a real allergy, the table is not shown and the view gets
        // showLoading instead.
        if (hasKnownAllergy) {
            view.showAllergyTable(rowData, columnHeaderData);

        } else {
            view.showLoading();
        }
    }

    /**
     * Always returns exactly three cells, reaction, severity and type, matching the order of
     * getAllergyRows. A null or empty field becomes "–", and every cell gets "0" as its second
     * argument.
     */
    @NonNull
    private List<TableCell> buildAllergyRow(int index, @NonNull AllergiesResponse.ReturnObject model) {

        List<TableCell> cellsForCurrentRow = new ArrayList<>();

        // Reaction
        if (TextUtils.isEmpty(model.getReaction())) {
            cellsForCurrentRow.add(new TableCell("–", String.valueOf(0)));
        } else {
            cellsForCurrentRow.add(new TableCell(model.getReaction(), String.valueOf(0)));
        }

        // Severity
        if (TextUtils.isEmpty(model.getSeverity())) {
            cellsForCurrentRow.add(new TableCell("–", String.valueOf(0)));
        } else {
            cellsForCurrentRow.add(new TableCell(model.getSeverity(), String.valueOf(0)));
        }

        // Type
        if (TextUtils.isEmpty(model.getType())) {
            cellsForCurrentRow.add(new TableCell("–", String.valueOf(0)));
        } else {
            cellsForCurrentRow.add(new TableCell(model.getType(), String.valueOf(0)));
        }


        return cellsForCurrentRow;
    }

    /**
     * Runs on subscription, before the request result arrives. It registers the endpoint key that
     * onAllergiesLoaded removes and handleError receives.
     */
    private void onAllergiesStarted(Disposable disposable) {
        view.showProgress();
        addToRequestQueue("allergy/{patientMasterID}");
    }

    /**
     * Receives the raw sorted list from toSortedList. The key is removed before the null check, so
     * it is cleared even when nothing is shown.
     */
    private void onAllergiesLoaded(List list) {
        removeFromRequestQueue("allergy/{patientMasterID}");
        if (list != null) {
            view.showAllergyItems(list);
        }
    }

    /**
     * Only a RetrofitException is logged and turned into a message for the view. Every throwable,
     * including other kinds, is then passed to handleError with the endpoint key.
     */
    private void onAllergiesError(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) throwable;
            Logger.logException(className, error);
            String message = DataUtils.getErrorMessage(error);
            view.showErrorMessage(message);
        }
        handleError("allergy/{patientMasterID}", throwable);
    }


    @Override
    public void showAllergies(@Nullable List<AllergiesResponse.ReturnObject> responseReturnObjects) {
        if (responseReturnObjects != null) {
            if (!responseReturnObjects.isEmpty()) {
                buildAllergyTable(responseReturnObjects);
                return;
            }
        }
        view.hideLoading();
    }

    @NonNull
    @Override
    public List<DataCell> getAllergyRows() {

        // A new list is built on each call, with three row headers in the same order as the cells
        // from buildAllergyRow.
        List<DataCell> rowHeaderData = new ArrayList<>();
        DataCell reactionRowCell = new DataCell("Reaction");
        DataCell severityRowCell = new DataCell("Severity");
        DataCell typeRowCell = new DataCell("Type      ");
        rowHeaderData.add(reactionRowCell);
        rowHeaderData.add(severityRowCell);
        rowHeaderData.add(typeRowCell);

        return rowHeaderData;
    }

    @Override
    public void release() {
        super.release();

    }

    @Override
    public void getAllergiesInfo(String patientMasterID) {
        allergiesRequest.setRequestValues(new AllergiesRequest.AllergiesParams(patientMasterID));
        loadAllergies();
    }

    @Override
    public void retryRequest(@NonNull String endpoint) {
        // Only the allergy key triggers a reload; other endpoint strings are ignored.
        switch (endpoint) {
            case "allergy/{patientMasterID}":
                loadAllergies();
                break;
        }
    }
}
