/*
 * Drives two debounced diagnosis lookups for a diagnoses view: a search by visit date and term,
 * and a suggestion list by term. Both text handlers share one main-thread Handler, so each
 * keystroke in either field cancels whatever search, suggest or reset is still pending, then shows
 * progress and disables saving. After one quiet second, text of three or more characters starts
 * its request, while shorter text resets the view to its empty state. Each request adds its queue
 * key on subscribe and removes it on success, and only the search key is retried.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.contracts.DiagnosesView
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesMapper
import com.drarato.compass.ui.patientdetails.requests.AdditionalDiagnosesSearchRequest
import com.drarato.compass.ui.patientdetails.requests.SuggestDiagnosesFetcher
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import io.reactivex.rxjava3.kotlin.subscribeBy

class AdditionalDiagnosesPresenter(
    context: Context?,
    private val view: DiagnosesView,
    pageTracker: PageTracker?,
    private val searchAdditionalDiagnosesUseCase: AdditionalDiagnosesSearchRequest,
    private val suggestAdditionalDiagnosesUseCase: SuggestDiagnosesFetcher,
    rxSchedulersUtils: SchedulerTransformers,
    private val deviceUtils: TabletChecker
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    companion object {
        private val TAG = AdditionalDiagnosesPresenter::class.java.name
    }

    /**
     * Callbacks are posted on the main looper, so the delayed work touches the view on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var lastSearchText: String = ""

    fun onSearchTextChanged(visitDate: String?, newText: String) {
        view.showProgress()
        view.setSaveEnabled(false)
        // Only the latest text is handled, one second after typing stops
        handler.removeCallbacksAndMessages(null)
        lastSearchText = newText
        // For example, "ab" shows the empty state after one second, while "abc" starts a search
        // then; the length is checked on the raw text, before encoding.
        if (newText.length >= 3) {
            handler.postDelayed({
                // The search term is HTML-encoded first, so "a&b" is sent as "a&amp;b". The
                // suggest path sends the raw text.
                val searchText = TextUtils.htmlEncode(newText)
                searchAdditionalDiagnoses(visitDate, searchText)
            }, 1000L)
        } else {
            handler.postDelayed({
                view.showEmptyState()
                view.hideProgress()
            }, 1000L)
        }
    }

    fun onSuggestTextChanged(newText: String) {
        view.showProgress()
        view.setSaveEnabled(false)
        handler.removeCallbacksAndMessages(null)
        lastSearchText = newText
        if (newText.length >= 3) {
            handler.postDelayed({ suggestAdditionalDiagnoses(newText) }, 1000L)
        } else {

            // Short suggest text also calls onSaveSuccess before showing the empty state, which
            // the search path does not do.
            handler.postDelayed({
                view.onSaveSuccess()
                view.showEmptyState()
                view.hideProgress()
            }, 1000L)
        }
    }

    fun searchAdditionalDiagnoses(visitDate: String?, term: String) {
        // If reformatDate returns null, the stored request values are left unchanged and
        // loadSearchResults still runs with whatever values the use case held before.
        val reformattedDate = DateUtils.reformatDate(visitDate, DateUtils.DatePattern.YEAR_MONTH_DATE)
        reformattedDate?.let {
            searchAdditionalDiagnosesUseCase.requestValues = AdditionalDiagnosesSearchRequest.AdditionalDiagnosesValues(it, term)
        }

        loadSearchResults()
    }

    fun loadSearchResults() {

        if(!checkNetwork(view)) {
            val searchRequest = searchAdditionalDiagnosesUseCase.buildObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    view.showProgress()
                    addToRequestQueue("diagnosis/HLI/search/visitdate/{visitDate}/{term}")
                }

            // A null returnObject and an empty list both end in showNoDiagnoses; the queue key is
            // removed only on this success path.
            disposables.add(searchRequest.subscribeBy( onSuccess = {response ->
                    view.hideProgress()
                    removeFromRequestQueue("diagnosis/HLI/search/visitdate/{visitDate}/{term}")
                    response.returnObject?.let {
                        if (it.isEmpty()) {
                            view.showNoDiagnoses()
                        } else {
                            val diagnosesItemsList = AdditionalDiagnosesMapper().toAdditionalDiagnosesItems(it)
                            // At most 30 results are shown
                            if (diagnosesItemsList.size > 30) {
                                // With 45 results, the first 30 are shown and saving is enabled;
                                // with 30 or fewer, all are shown and saving is not re-enabled
                                // here, so it stays as the text handler left it.
                                view.showAdditionalDiagnoses(diagnosesItemsList.take(30))
                                view.setSaveEnabled(true)
                            } else {
                                view.showAdditionalDiagnoses(diagnosesItemsList)
                            }
                        }
                    } ?: view.showNoDiagnoses()
                },
                    onError = { error ->
                        view.hideProgress()
                        if (error is RetrofitException) {
                            // Only RetrofitException errors are logged and shown as a message; any
                            // error still clears the list via showNoDiagnoses and is passed to
                            // handleError with the search key.
                            Logger.logException(TAG, error)
                            view.showErrorMessage(DataUtils.getErrorMessage(error))
                        }
                        view.showNoDiagnoses()
                        handleError("diagnosis/HLI/search/visitdate/{visitDate}/{term}", error)
                    }))
        }
    }

    fun suggestAdditionalDiagnoses(term: String) {
        suggestAdditionalDiagnosesUseCase.requestValues = SuggestDiagnosesFetcher.SuggestDiagnosesValues(term)
        loadSuggestions()
    }

    /**
     * Same flow as loadSearchResults under the suggest key, using whatever values
     * suggestAdditionalDiagnoses last stored.
     */
    fun loadSuggestions() {
        if(!checkNetwork(view)){

            val suggestRequest = suggestAdditionalDiagnosesUseCase.createObservable()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    view.showProgress()
                    addToRequestQueue("diagnosis/HLI/suggest/{term}")
                }

            disposables.add(suggestRequest.subscribeBy(
                onSuccess = {
                    response -> view.hideProgress()
                    removeFromRequestQueue("diagnosis/HLI/suggest/{term}")
                    response.returnObject?.let {
                        // A null or empty list leaves the current list on screen; only the
                        // progress is hidden.
                        if (it.isNotEmpty()) {
                            view.showDiagnosisNames(it)
                        }
                    }
                },
                onError = {
                    error -> view.hideProgress()
                    if (error is RetrofitException) {
                        // Unlike search, errors here are only logged, never shown as a message,
                        // before the list is cleared.
                        Logger.logException(TAG, error)
                    }
                    view.showNoDiagnoses()
                    handleError("diagnosis/HLI/suggest/{term}", error)
                }))
        }

    }

    /**
     * Only the search key reruns, using the stored values; a suggest key passed to handleError is
     * ignored here.
     */
    override fun retryRequest(request: String?) {
        if (request == "diagnosis/HLI/search/visitdate/{visitDate}/{term}") {
            loadSearchResults()
        }
    }
}
