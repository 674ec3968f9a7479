/*
 * Loads a document structure for a facility and modality and hands the response to the
 * prescription view. getPrescriptionDocumentStructure checks the network, stores the parameters in
 * the request object and subscribes. The subscribe hook shows progress and enqueues the key;
 * success dequeues it and shows a non-null response, and failure passes the key to handleError.
 * retryRequest reloads with the parameters already stored, without the network check.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.patientdetails.contracts.PrescriptionDocumentView;
import com.drarato.compass.ui.patientdetails.contracts.PrescriptionView;
import com.drarato.compass.ui.patientdetails.requests.PrescriptionRequest;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

/**
 * Loads the prescription document structure. The key string must match across addToRequestQueue,
 * removeFromRequestQueue, handleError and retryRequest.
 */
public class PrescriptionPresenter extends RequestPresenter implements PrescriptionDocumentView {
    private final String className = PrescriptionPresenter.class.getSimpleName();
    @NonNull
    private final PrescriptionRequest prescriptionRepository;
    private final PrescriptionView view;

    public PrescriptionPresenter(Context context,
                                 PrescriptionView view,
                                 PageTracker pageTracker,
                                 PrescriptionRequest prescriptionRepository, SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);

        this.view = view;
        this.prescriptionRepository = prescriptionRepository;
    }

    /**
     * Runs on subscribe, before any result arrives, so the key stays queued while the request is
     * in flight.
     */
    private void onStructureRefreshed(Object res) throws Throwable {
        view.showProgress();
        addToRequestQueue("document/documentstructure/{documentViewTypeID}/{modalityTypeID}");
    }

    /**
     * The key leaves the queue before the null check, so a null value still clears it; only a
     * non-null value is cast and shown.
     */
    private void onStructureLoaded(Object prescriptionResponse) throws Throwable {
        removeFromRequestQueue("document/documentstructure/{documentViewTypeID}/{modalityTypeID}");
        if (prescriptionResponse != null) {
            view.showPrescription((PrescriptionResponse) prescriptionResponse);
        }
    }
    /**
     * Every failure reaches handleError; only a RetrofitException is logged and shown as a
     * message.
     */
    private void onStructureFailed(Object throwable) throws Throwable {
        if (throwable instanceof RetrofitException) {
            Logger.logException(className, (RetrofitException) throwable);
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) throwable));
        }
        handleError("document/documentstructure/{documentViewTypeID}/{modalityTypeID}", (Throwable) throwable);
    }

    private void loadDocumentStructure() {
        // Does no network check itself, so retries go straight to the request; progress is hidden
        // when the stream completes or fails.
        disposables.add(prescriptionRepository.createObservable()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onStructureRefreshed)
                .doOnTerminate(view::hideProgress)
                .subscribe(this::onStructureLoaded,
                        this::onStructureFailed));
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void getPrescriptionDocumentStructure(String facilityMasterId, int modalityId) {
        // The network check comes before storing parameters, so when it stops the call the
        // previously stored parameters stay as they were.
        if (checkNetwork(view)) return;
        prescriptionRepository.setRequestValues(new PrescriptionRequest.PrescriptionParams(facilityMasterId, modalityId));
        loadDocumentStructure();
    }

    @Override
    public void retryRequest(@NonNull String url) {
        switch (url) {
            case "document/documentstructure/{documentViewTypeID}/{modalityTypeID}":
                loadDocumentStructure();
                break;
            default:
        }
    }
}
