/*
 * Loads the EULA text and sends the user's acceptance, each as a single request from a task object
 * run through the shared scheduler transformer. When a request is subscribed, it shows progress
 * and adds a path-like signal to the inherited request queue. On success it removes that signal,
 * and on failure it passes the signal with the error to handleError. retryRequest maps the same
 * signals back to getEulaContent or acceptEula, and every completion path ends by hiding progress.
 * Subscriptions go into the inherited disposables so they can be released together.
 */
package com.drarato.compass.ui.onboarding;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.onboarding.EulaAcceptResponse;
import com.drarato.compass.network.response.onboarding.EulaContentResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.signin.contract.EulaContentView;
import com.drarato.compass.ui.signin.contract.EulaContract;
import com.drarato.compass.ui.signin.AcceptEulaTask;
import com.drarato.compass.ui.signin.GetEulaContentTask;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

public class EulaPresenter extends RequestPresenter implements EulaContract {

    private final EulaContentView view;
    /**
     * Tag passed to Logger, used only when a content request fails.
     */
    private final String className = EulaPresenter.class.getName();
    @NonNull
    private final GetEulaContentTask contentInteractor;
    @NonNull
    private final AcceptEulaTask acceptInteractor;

    public EulaPresenter(Context context, EulaContentView view,
                         GetEulaContentTask contentInteractor,
                         AcceptEulaTask acceptInteractor,
                         PageTracker pageTracker, SchedulerTransformers schedulers) {
        super(context, pageTracker, schedulers);
        this.view = view;
        this.contentInteractor = contentInteractor;
        this.acceptInteractor = acceptInteractor;
        // Both request chains compose this transformer, so it has to be set here before either
        // public method runs.
        singleTransformer = config.applySingleSchedulers();
    }

    private void onEulaContentSuccess(Object response) throws Throwable {
        removeFromRequestQueue("application/eula");
        // A null response shows no content, yet progress is still hidden below.
        if (response != null) {
            view.showEulaContent((EulaContentResponse) response);
        }
        view.hideProgress();
    }

    private void onEulaContentError(Object response) throws Throwable {
        // Only Retrofit failures are logged and shown to the user; any other throwable goes to
        // handleError without a message.
        if (response instanceof RetrofitException) {
            // Retrofit error
            Logger.logException(className, (RetrofitException) response);
            view.showErrorMessage(DataUtils.getErrorMessage(((RetrofitException)response)));
        }
        handleError("application/eula", (Throwable) response);
        view.hideProgress();
    }

    private void onAcceptEulaStart(Object param) throws Throwable {
        view.showProgress();
        addToRequestQueue("application/eula/accept");
    }

    private void onAcceptEulaSuccess(Object response) throws Throwable {
        removeFromRequestQueue("application/eula/accept");
        // The view moves on to its loading state only when the server's return flag is true; a
        // false flag or a null response just ends the progress.
        if (response != null && ((EulaAcceptResponse)response).getReturnObject()) {
            view.showEulaLoading();
        }
        view.hideProgress();
    }

    private void onAcceptEulaError(Object response) throws Throwable {
        // Unlike the content error path, a Retrofit failure here is shown but not logged.
        if (response instanceof RetrofitException) {
            // Retrofit error
            view.showErrorMessage(DataUtils.getErrorMessage(((RetrofitException)response)));
        }
        handleError("application/eula/accept", (Throwable) response);
        view.hideProgress();
    }

    private void onEulaContentStart(Object param) throws Throwable {
        view.showProgress();
        addToRequestQueue("application/eula");
    }

    @Override
    public void acceptEula() {
        // A true result from checkNetwork ends the call before any progress is shown or any signal
        // is queued.
        if (checkNetwork(view)) {
            return;
        }

        disposables.add(acceptInteractor
                .createObservable()
                .compose(singleTransformer)
                .doOnSubscribe(this::onAcceptEulaStart)
                .subscribe(this::onAcceptEulaSuccess, this::onAcceptEulaError)
        );
    }

    @Override
    public void getEulaContent() {
        if (checkNetwork(view)) {
            return;
        }
        disposables.add(contentInteractor
                .createObservable()
                .compose(singleTransformer)
                .doOnSubscribe(this::onEulaContentStart)
                .subscribe(this::onEulaContentSuccess, this::onEulaContentError)
        );
    }

    @Override
    public void retryRequest(@NonNull String signal) {
        switch (signal) {
            // These case labels must match the signals passed to addToRequestQueue and handleError
            // exactly. Any other signal is ignored.
            case "application/eula" :
                getEulaContent();
                break;
            case "application/eula/accept": acceptEula();
                break;
        }
    }
}
