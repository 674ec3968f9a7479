/*
 * Drives the What's New screen. loadContent fetches HTML through WhatsNewContentPresenter and
 * reports progress, content, an empty state or errors to a WhatsNewView. acknowledge sends the
 * seen flag through WhatsNewAcknowledgeTask unless the item was already acknowledged. Both
 * requests go into the shared disposables. The content request is queued under the
 * "application/whatsnew" tag, which retryRequest maps back to loadContent. release drops the view
 * and both tasks.
 */
package com.drarato.compass.ui.home.whatsnew;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.request.WhatsNewAcknowledgedRequest;
import com.drarato.compass.network.response.onboarding.WhatsNewResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class WhatsNewPresenterImpl extends RequestPresenter implements WhatsNewPresenter {

    private final String TAG = WhatsNewPresenterImpl.class.getName();
    private WhatsNewView view;
    private WhatsNewContentPresenter contentPresenter;
    private WhatsNewAcknowledgeTask acknowledgePresenter;

    public WhatsNewPresenterImpl(final Context context, final WhatsNewView view,
                                 final WhatsNewContentPresenter contentPresenter, final WhatsNewAcknowledgeTask acknowledgePresenter,
                                 final SchedulerTransformers config, final PageTracker pageTracker) {
        super(context, pageTracker, config);
        this.view = view;
        this.contentPresenter = contentPresenter;
        this.acknowledgePresenter = acknowledgePresenter;
        // singleTransformer holds the single schedulers applied to the content request in loadContent.
        this.singleTransformer = config.applySingleSchedulers();
    }

    /**
     * Only a RetrofitException shows the empty state and a banner. Every error is logged, handed
     * to handleError under the content tag, and ends with hideProgress.
     */
    private void onContentError(final Object appError) throws Throwable {
        if (appError instanceof RetrofitException) {
            view.showEmptyState();
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) appError));
        }
        Logger.info(TAG, appError.toString());
        handleError("application/whatsnew", (Throwable) appError);
        view.hideProgress();
    }

    /**
     * Returns "" for a null response, a null return object or empty content, so callers need only
     * one emptiness check.
     */
    private String extractContent(WhatsNewResponse response) {
        String content = "";
        if (null != response) {
            WhatsNewResponse.ReturnObject object = response.getReturnObject();
            if ((null != object) && (!TextUtils.isEmpty(object.getContent()))) {
                content = object.getContent();
            }
        }
        return content;
    }

    private void onAcknowledgeError(final Throwable throwable) throws Throwable {
        Logger.info(TAG, throwable.getMessage());
        if (throwable instanceof RetrofitException) {
            view
                    .showErrorMessage(DataUtils
                                         .getErrorMessage(((RetrofitException) throwable)));
        }
    }

    /**
     * This runs from doOnSubscribe in loadContent, so progress shows and the tag is queued before
     * any response arrives.
     */
    private void onAcknowledgeSuccess(final Object o) throws Throwable {
        view.showProgress();
        addToRequestQueue("application/whatsnew");
    }

    /**
     * The parameter holds the WhatsNewResponse. The tag is dequeued first, then the content or the
     * empty state is shown and progress is hidden.
     */
    private void onContentSuccess(final Object appError) throws Throwable {
        removeFromRequestQueue("application/whatsnew");
        String content = extractContent((WhatsNewResponse) appError);

        if (TextUtils.isEmpty(content)) {
            view.showEmptyState();
        } else {
            view.showWebContent(content);
        }
        view.hideProgress();
    }

    @Override
    public void acknowledge(boolean whatsNewAcknowledged, int whatsNewId) {
        if (whatsNewAcknowledged) {
            return; // Return early if the user has already seen this update.
        }
        WhatsNewAcknowledgedRequest acknowledgedRequest =
                new WhatsNewAcknowledgedRequest.Builder().whatsNewID(whatsNewId).build();
        // The values must be set before acknowledgeWhatsNew, which reads them back with
        // getRequestValues.
        acknowledgePresenter.setRequestValues(new WhatsNewAcknowledgeTask.AcknowledgeParams(acknowledgedRequest));
        // Success needs no action. The request runs on the io scheduler, and errors are delivered
        // on the main thread so the view can show them.
        disposables.add(acknowledgePresenter.acknowledgeWhatsNew()
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(() -> {
                   /*NO OP*/
                }, e -> onAcknowledgeError(e)));
    }

    @Override
    public void release() {
        super.release();
        view = null;
        contentPresenter = null;
        acknowledgePresenter = null;
    }

    @Override
    public void retryRequest(@NonNull String tag) {
        // Tags other than the content tag are ignored.
        switch (tag) {
            case "application/whatsnew":
                loadContent();
                break;
        }
    }

    @Override
    public void loadContent() {
        // When checkNetwork returns true, nothing is requested.
        if (checkNetwork(view)) {
            return;
        }
        final String version = AndroidUtils.getShortVersion();

        // The platform is fixed to "Android", and the version is the app's short version.
        contentPresenter.setRequestValues(new WhatsNewContentPresenter.ContentParams("Android", version));

        disposables.add(contentPresenter.fetchContent()
                              .compose(singleTransformer)
                              .doOnSubscribe(whatsNewResponse -> onAcknowledgeSuccess(whatsNewResponse))
                              .subscribe(whatsNewResponse -> onContentSuccess(whatsNewResponse), appError -> onContentError(appError)));
    }
}
