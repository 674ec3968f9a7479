/*
 * Fetches a patient's signed-note summary and passes the response's entries unchanged to a
 * CompBasicNotesView, keeping them for getNotes. setView has to come before requestSignedNotes,
 * because loadSignedNotes binds view::hideProgress once the network check passes and a null view
 * then throws. The request is tracked under document/signednotesummary/{patientMasterID}. Success
 * removes that key, failures go to the view and to handleError, and retryRequest reloads with the
 * stored patient id. hasSignedNotesAccess is a separate check on the session's location
 * permissions.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.patientdetails.contracts.CompBasicNotesView;
import com.drarato.compass.ui.patientdetails.requests.CompBasicNotesRequest;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.List;

public class SignedNotesSummaryPresenter extends RequestPresenter implements RequestPresenter.Listener {


    private CompBasicNotesView view;
    @NonNull
    private final CompBasicNotesRequest repository;
    @Nullable
    private List<CompBasicNotesResponse.ReturnObject> notes;

    public SignedNotesSummaryPresenter(Context context,
                                       PageTracker pageTracker,
                                       CompBasicNotesRequest repository,
                                       SchedulerTransformers config) {
        super(context, pageTracker, config);
        this.repository = repository;
        
    }

    public void setView(CompBasicNotesView view) {
        this.view = view;
    }

    /**
     * No sorting or flattening is done here: the whole response reaches onSignedNotesLoaded.
     * Progress is shown on subscribe and hidden on success or error.
     */
    private void loadSignedNotes() {

        if (checkNetwork(view))
            return;

        disposables.add(
                repository.createObservable()
                        .compose(config.applyObservableSchedulers())
                        .doOnSubscribe(this::onSignedNotesStarted)
                        .doOnTerminate(view::hideProgress)
                        .subscribe(
                                this::onSignedNotesLoaded,
                                this::onSignedNotesError
                        )
        );
    }

    private void onSignedNotesStarted(Object o) {
        view.showProgress();
        addToRequestQueue("document/signednotesummary/{patientMasterID}");
    }

    /**
     * The value is cast to CompBasicNotesResponse without a check. Its return object, possibly
     * null, is stored and passed to the view as is.
     */
    private void onSignedNotesLoaded(Object o) {
        removeFromRequestQueue("document/signednotesummary/{patientMasterID}");
        if (o != null) {
            this.notes = ((CompBasicNotesResponse) o).getReturnObject();
            view.showCompBasicNotes(notes);
        }
    }

    /**
     * Same reporting as the other presenters: a message only for RetrofitException, then
     * handleError for every failure with this endpoint key.
     */
    private void onSignedNotesError(Object o) {
        if (o instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) o;
            String message = DataUtils.getErrorMessage(error);
            view.showErrorMessage(message);
        }
        handleError("document/signednotesummary/{patientMasterID}", (Throwable) o);

    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void retryRequest(@NonNull String endpoint) {
        switch (endpoint) {
            case "document/signednotesummary/{patientMasterID}":
                loadSignedNotes();
                break;
        }
    }


    /**
     * Stores the patient id on the request before loading, so retries use the same patient.
     */
    public void requestSignedNotes(String patientId) {
        repository.setRequestValues(new CompBasicNotesRequest.CompBasicNotesParams(patientId));
        loadSignedNotes();

    }

    @Nullable
    public List<CompBasicNotesResponse.ReturnObject> getNotes() {
        return notes;
    }

    /**
     * True only when the session's location permission list is non-null and contains the value 4.
     * A null list gives false.
     */
    public boolean hasSignedNotesAccess() {
        List<Integer> accessPermissions = AppSession.getInstance().getLocationPermissions();
        if (accessPermissions != null)
            return accessPermissions.contains(4);
        else
            return false;
    }
}
