/*
 * Fetches a patient's clinical notes, sorts them with ClinicalNoteComparator and passes them to a
 * ClinicalNotesView, keeping the last sorted list for getNotes. The view arrives after
 * construction through setView. requestClinicalNotes stores the patient id in the request before
 * loading. The request is tracked in the request queue under clinicalnote/{patientMasterID}. A
 * failure is shown on the view when it is a RetrofitException and is always passed to handleError,
 * and retryRequest reruns the load with the stored parameters.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.patientdetails.contracts.ClinicalNotesView;
import com.drarato.compass.ui.patientdetails.requests.ClinicalNotesRequest;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.comparators.ClinicalNoteComparator;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class ClinicalNotesPresenter extends RequestPresenter implements RequestPresenter.Listener {


    private ClinicalNotesView view;

    /**
     * Null until the first successful load; each later success replaces it.
     */
    private List<ClinicalNotesResponse.ReturnObject> notes;

    @NonNull
    private final ClinicalNotesRequest repository;

    public ClinicalNotesPresenter(Context context,
                                  PageTracker pageTracker,
                                  ClinicalNotesRequest repository,
                                  SchedulerTransformers config) {
        super(context, pageTracker, config);
        this.repository = repository;
        

    }

    /**
     * Call this before requestClinicalNotes. Once loading gets past the network check, binding
     * view::hideProgress on a null view throws NullPointerException.
     */
    public void setView(ClinicalNotesView view) {
        this.view = view;
    }

    /**
     * Unlike the allergy load, schedulers are applied to the Single after sorting, so the mapping,
     * flattening and sorting run upstream of that transformer. Progress is hidden on success or
     * error, but nothing in this class shows it.
     */
    private void loadClinicalNotes() {

        if (checkNetwork(view))
            return;

        disposables.add(
                repository.createObservable()
                        .map(ClinicalNotesResponse::getReturnObject)
                        .flatMap(Observable::fromIterable)
                        .doOnSubscribe(this::onClinicalNotesStarted)
                        .doOnTerminate(view::hideProgress)
                        .toSortedList(new ClinicalNoteComparator())
                        .compose(config.applySingleSchedulers())
                        .subscribe(
                                this::onClinicalNotesLoaded,
                                this::onClinicalNotesError
                        )
        );
    }

    private void onClinicalNotesStarted(Disposable disposable) {
        addToRequestQueue("clinicalnote/{patientMasterID}");
    }

    /**
     * The value is the list produced by toSortedList, cast without a type check. The key is
     * removed before the null check.
     */
    private void onClinicalNotesLoaded(Object o) {
        removeFromRequestQueue("clinicalnote/{patientMasterID}");
        if (o != null) {
            this.notes = (List<ClinicalNotesResponse.ReturnObject>) o;
            view.showClinicalNotes(notes);
        }
    }

    /**
     * The value is cast to Throwable for handleError; a non-Throwable here would throw
     * ClassCastException.
     */
    private void onClinicalNotesError(Object o) {
        if (o instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) o;
            String message = DataUtils.getErrorMessage(error);
            view.showErrorMessage(message);
        }
        handleError("clinicalnote/{patientMasterID}", (Throwable) o);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void retryRequest(@NonNull String endpoint) {
        switch (endpoint) {
            case "clinicalnote/{patientMasterID}":
                loadClinicalNotes();
                break;
        }
    }


    /**
     * Sets the patient id on the request, so a later retryRequest reloads the same patient.
     */
    public void requestClinicalNotes(String patientId) {
        repository.setRequestValues(new ClinicalNotesRequest.ClinicalNotesParams(patientId));
        loadClinicalNotes();

    }

    /**
     * Returns the same list passed to the view, or null before the first load.
     */
    public List<ClinicalNotesResponse.ReturnObject> getNotes() {
        return notes;
    }
}
