/*
 * Loads a signed note's rendered output and, when the note has history, its revisions, then pushes
 * the results to a RevisionsView. showSignedNotes is the entry point: it shows the provider name
 * and visit date, then starts the output request and, if flagged, the revisions request. Each
 * request adds its route string to the inherited request queue on subscribe, removes it on
 * success, and passes failures to handleError with the same route; that route is the key
 * retryRequest matches. Both streams drive the view's single revisions-loading flag.
 */
package com.drarato.compass.ui.note.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.notes.NotesOutputResponse;
import com.drarato.compass.network.response.patientdetail.SignedNoteSummaries;
import com.drarato.compass.network.response.revisions.RevisionsHistoryOutputResponse;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.notes.task.NotesOutputTask;
import com.drarato.compass.ui.notes.task.RevisionsHistoryTask;
import com.drarato.compass.ui.notes.view.NotesDetailView;
import com.drarato.compass.ui.notes.view.RevisionsView;
import com.drarato.compass.util.DataUtils;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

public class DocumentHistoryPresenter extends RequestPresenter implements NotesDetailView {

    private final String TAG = DocumentHistoryPresenter.class.getName();

    @NonNull
    private NotesOutputTask notesLoader;

    private RevisionsView view;
    private RevisionsHistoryTask revisionsLoader;

    public DocumentHistoryPresenter(Context context, NotesOutputTask notesLoader, RevisionsHistoryTask revisionsLoader,
                                    RevisionsView view, PageTracker loadTracker, DateUtils dateUtils,
                                    SchedulerTransformers schedulerTransformers){
        super(context, loadTracker, schedulerTransformers);
        this.view = view;
        this.notesLoader = notesLoader;
        this.revisionsLoader = revisionsLoader;
        // config is a superclass field, so it can only be read after super(...) has run; both
        // requests reuse this one single-scheduler transformer.
        this.singleTransformer = config.applySingleSchedulers();
    }

    @Override
    public void getNotesOutputDetail(long id) {
        // The id is stored on the task first, so loadOutput and any later retry build the request
        // from it.
        notesLoader.setRequestValues(new NotesOutputTask.NotesOutputParams(id));
        loadOutput();
    }

    private void loadOutput() {
        // When checkNetwork returns true nothing is subscribed and no route is queued.
        if (checkNetwork(view)) {
            return;
        }

        // doOnTerminate clears the loading flag after success or error, but not on disposal;
        // because the revisions chain clears the same flag, whichever stream ends first turns it
        // off.
        disposables.add(notesLoader.buildRequest()
            .compose(singleTransformer)
            .doOnSubscribe(this::showOutputLoading)
            .doOnTerminate(() -> view.setRevisionsLoading(false))
            .subscribe(this::onOutputLoaded, this::onOutputError)
        );
    }

    private void showOutputLoading(Object disp) throws Throwable {
        view.setRevisionsLoading(true);
        addToRequestQueue("document/output/{documentID}");
    }

    private void onOutputLoaded(Object responseObj) throws Throwable {
        NotesOutputResponse response = (NotesOutputResponse) responseObj;
        // The route is dequeued before the null check, so it leaves the queue whatever the
        // payload.
        removeFromRequestQueue("document/output/{documentID}");

        if (response != null) {
            view.showNotesOutput(response);
        }
    }

    private void onOutputError(Object error) throws Throwable {
        // Only a RetrofitException is logged and shown as a message; every error, of any type,
        // still goes to handleError with the output route.
        if (error instanceof RetrofitException) {
            Logger.logException(TAG, (RetrofitException) error);
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException) error));
        }
        handleError("document/output/{documentID}", (Throwable) error);
    }

    /**
     * Shows a signed note and loads its output, plus its revisions history if it has one
     *
     * @param notes: The signed note to show
     */
    @Override
    public void showSignedNotes(SignedNoteSummaries notes) {
        view.showRevisionTitle(notes.getProviderFullName());
        if (notes.getVisitDate() != null) {
            // The reformatted visit date is passed to showRevisionError; with a null date the view
            // receives no date call at all.
            String visitDate = DateUtils.reformatDate(notes.getVisitDate(), DateUtils.DatePattern.MONTH_DATE_YEAR);
            view.showRevisionError(visitDate);
        }

        getNotesOutputDetail(notes.getId());

        if (notes.getHasHistory()) {
            // The flag is set here as well as in showRevisionsLoading, so it is already on before
            // loadRevisions runs its network check.
            view.setRevisionsLoading(true);
            loadRevisions(notes.getId());
        }
    }

    @Override
    public void retryRequest(@NonNull String url) {
        // Only the output route is matched; any other url, including the revisions route, falls
        // through without starting a request.
        switch (url) {
            case "document/output/{documentID}":
                loadOutput();
                break;
        }
    }

    public void loadRevisions(long id) {
        if (checkNetwork(view)) {
            return;
        }

        revisionsLoader.setRequestValues(new RevisionsHistoryTask.RevisionsHistoryParams(id));

        disposables.add(revisionsLoader.buildRequest()
            .compose(singleTransformer)
            .doOnSubscribe(this::showRevisionsLoading)
            .doOnTerminate(() -> view.setRevisionsLoading(false))
            .subscribe(this::onRevisionsLoaded, this::onRevisionsError)
        );
    }

    private void showRevisionsLoading(Object disp) throws Throwable {
        view.setRevisionsLoading(true);
        addToRequestQueue("document/revisions/{documentID}");
    }

    private void onRevisionsLoaded(Object responseObj) throws Throwable {
        RevisionsHistoryOutputResponse response = (RevisionsHistoryOutputResponse) responseObj;
        removeFromRequestQueue("document/revisions/{documentID}");

        if (response != null) {
            view.showRevisionsHistory(response);
        }
    }

    private void onRevisionsError(Object error) throws Throwable {
        // The error is cast without a type check. The local overload runs first to show a
        // RetrofitException message and log it, then the inherited overload receives the revisions
        // route.
        Throwable throwable = (Throwable) error;
        handleError(throwable);
        handleError("document/revisions/{documentID}", throwable);
    }

    /**
     * The mapped message is shown only for a RetrofitException, while every error is logged at
     * info level using its toString.
     */
    private void handleError(Throwable error) {

        if(error instanceof RetrofitException){
            view.showErrorMessage(DataUtils.getErrorMessage((RetrofitException)error));
        }
        Logger.info(TAG, error.toString());
    }
}
