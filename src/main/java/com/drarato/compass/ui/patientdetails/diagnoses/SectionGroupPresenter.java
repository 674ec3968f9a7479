/*
 * Loads one section group document for a facility, section, episode of care, patient and modality,
 * and shows it in the section group view. getSectionGroup checks the network, stores the five
 * values in the loader and subscribes. The subscribe hook shows progress and enqueues the key;
 * success dequeues it and shows a non-null response, and failure reports the error and passes the
 * key to handleError. retryRequest reloads with the stored values and skips the network check.
 */
package com.drarato.compass.ui.patientdetails.diagnoses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.sectiongroup.SectionGroupResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.patientdetails.contracts.SectionGroupRequestView;
import com.drarato.compass.ui.patientdetails.contracts.SectionGroupView;
import com.drarato.compass.ui.patientdetails.requests.SectionGroupLoader;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

/**
 * Loads a section group document. The key string must match across addToRequestQueue, removeFromRequestQueue,
 * handleError and retryRequest.
 */
public class SectionGroupPresenter extends RequestPresenter implements SectionGroupRequestView {
    private final String className = SectionGroupPresenter.class.getSimpleName();
    @NonNull
    private final SectionGroupLoader sectionRepository;

    private final SectionGroupView view;

    public SectionGroupPresenter(Context context, SectionGroupView view,
                                 PageTracker pageTracker,
                                 SectionGroupLoader sectionRepository, SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);

        this.view = view;
        this.sectionRepository = sectionRepository;
    }

    /**
     * Only a RetrofitException produces a user message, but every error is logged at info level
     * with its toString text.
     */
    private void showSectionError(Throwable e) {
        if (e instanceof RetrofitException) {
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) e));
        }
        Logger.info(className, e.toString());
    }

    /**
     * Runs on subscribe, before the request result, so the queue holds the key while the load is
     * in flight.
     */
    private void onSectionRetry(Object res) throws Throwable {
        view.showProgress();
        addToRequestQueue("document/section/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{sectionGroupID}/{modalityTypeID}");
    }

    /**
     * The key is removed before the null check, so a null value clears it too.
     */
    private void onSectionGroupLoaded(Object sectionResponse) throws Throwable {
        removeFromRequestQueue("document/section/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{sectionGroupID}/{modalityTypeID}");
        if (sectionResponse != null) {
            view.showSectionGroup((SectionGroupResponse) sectionResponse);
        }
    }

    /**
     * Reports the error first, then hands the same throwable and key to handleError.
     */
    private void onSectionGroupFailed(Object throwable) throws Throwable {
        showSectionError((Throwable) throwable);
        handleError("document/section/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{sectionGroupID}/{modalityTypeID}",
                (Throwable) throwable);
    }

    private void loadSectionGroup() {
        // Progress is hidden when the stream completes or fails; the subscription is added to the
        // inherited disposables.
        disposables.add(sectionRepository.loadSectionGroup()
                .compose(config.applyObservableSchedulers())
                .doOnSubscribe(this::onSectionRetry)
                .doOnTerminate(view::hideProgress)
                .subscribe(this::onSectionGroupLoaded,
                        this::onSectionGroupFailed)
        );
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void getSectionGroup(String facilityMasterId, String sectionName, String episodeOfCareID, String patientMasterID, int modalityTypeId) {
        // Parameters are stored only after checkNetwork lets the call through, so a stopped call
        // leaves the previous values for retries.
        if (checkNetwork(view)) return;
        sectionRepository.setRequestValues(new SectionGroupLoader.SectionGroupParams(facilityMasterId, sectionName, episodeOfCareID, patientMasterID, modalityTypeId));
        loadSectionGroup();
    }

    @Override
    public void retryRequest(@NonNull String url) {
        switch (url) {
            case "document/section/{documentViewTypeID}/{patientMasterID}/{episodeOfCareID}/{sectionGroupID}/{modalityTypeID}":
                loadSectionGroup();
                break;
            default:
        }
    }
}
