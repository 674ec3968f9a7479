/*
 * Drives one HpNote card. It creates, resumes or refreshes the card through use cases and binds
 * the mapped HpNoteCardState to a weakly held view. It saves the view's assessment choices and
 * visit date when they differ from the last confirmed remote values. Each successful load reads
 * the baselines back from the view and starts the autosave timer. A timeout or an explicit save
 * from the view compares the current view values against those baselines. Values being saved are
 * held apart until the save reports success, so a failed or rejected save keeps the old baselines.
 * Failed requests are keyed by endpoint path so retryRequest can replay them.
 */
package com.drarato.compass.notes.cards.hpnote

import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.network.request.SaveHpNoteCardRequest
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.NoteCardTimeoutPresenter
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoiceSaveApi
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.lang.ref.WeakReference

/**
 * viewRef is a weak reference, so the presenter does not keep the view alive. Every view access
 * goes through get() and does nothing once the view is gone.
 */
class HpNoteCardPresenter(
    private var viewRef: WeakReference<HpNoteView>?,
    pageTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    private val createCardUseCase: CreateHpNoteCardUseCase,
    private val resumeCardUseCase: ResumeHpNoteCardUseCase,
    private val saveCardUseCase: HpNoteSavePresenter,
    private val refreshCardUseCase: HpNoteRefreshPresenter,
) : NoteCardTimeoutPresenter(pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    companion object {
        /**
         * Used as the log tag in handleNetworkError.
         */
        private val TAG = HpNoteCardPresenter::class.java.name
    }

    /**
     * The remote version of the assessment choices prior to user modification.
     */
    private var savedVisitChoices: Map<String, String?> = mutableMapOf()

    /**
     * The choices of the save in flight, adopted once the save succeeds.
     */
    private var remoteVisitChoices: Map<String, String?> = mutableMapOf()

    /**
     * The remote version of the last updated prior to user modification.
     */
    private var lastUpdated: String? = null
    /**
     * Held together with pendingVisitDate and remoteVisitChoices until a save returns returnObject
     * true; only then are they copied into the baselines.
     */
    private var pendingLastUpdated: String? = null

    /**
     * The remote version of the visit date prior to user modification.
     */
    private var visitDate: String? = null
    private var pendingVisitDate: String? = null
    /**
     * Copied into cardState.revise after every load, so the flag is kept across the remapping of
     * each response.
     */
    private var readOnly = false
    /**
     * Null until bind or resume runs; while it is null, refreshCard and applyVisitChoices send
     * nothing.
     */
    private var noteId: Long? = null
    /**
     * Called with this presenter after a refresh. On success it runs before the view is updated,
     * and it also runs on failure.
     */
    var onUpdated: ((NoteCardTimeoutPresenter) -> Unit)? = null

    /**
     * Replaced as a whole on each load, built by the mapper from the response.
     */
    private var cardState = HpNoteCardState()

    /**
     * Creates a card for the given note parameters.
     */
    fun bind(noteCardParams: NoteCardParams) {
        // The note id is kept for later saves and refreshes, and isRevise decides whether the card
        // is read-only.
        noteId = noteCardParams.noteId
        readOnly = noteCardParams.isRevise

        val request = CreateCardRequest.Builder()
            .patientMasterId(noteCardParams.patientMasterId)
            .episodeOfCareId(noteCardParams.episodeOfCareId)
            .documentViewTypeId(noteCardParams.documentViewTypeId)
            .modalityTypeId(noteCardParams.modalityTypeId)
            .version(noteCardParams.version)
            .locationMasterId(noteCardParams.locationMasterId)
            .noteId(noteCardParams.noteId)
            .build()
        // Must be set before fetchNewCard, whose execute reads requestValues; a retried create
        // reuses these same values.
        createCardUseCase.requestValues = CreateHpNoteCardUseCase.CreateHpNoteCardParams(request)
        fetchNewCard()
    }

    fun saveFromView(listener: ToggleListener?) {
        // Stops the autosave timer before an explicit save. The unchanged branch of
        // applyVisitChoices and the save callbacks start it again.
        cancelTimer()
        viewRef?.get()?.let { view ->
            applyVisitChoices(
                view.getRemoteVisitChoices(),
                view.getClinicLocation(),
                view.getLastUpdated(),
                view.getVisitDate(),
                listener
            )
        }
    }

    /**
     * Reloads the card from the server.
     */
    fun refreshCard() {
        // Without a noteId, which bind or resume supplies, nothing is refreshed.
        noteId?.let { noteId ->
            refreshCardUseCase.requestValues = HpNoteRefreshPresenter.RefreshValues(noteId)
            loadRefreshedCard()
        }
    }

    /**
     * Loads an existing card by id instead of creating one. noteId and readOnly are set before the
     * request, so the response handler and later saves use them.
     */
    fun resume(noteId: Long, readOnly: Boolean) {
        //mimic the behavior of a bind operation
        this.noteId = noteId
        this.readOnly = readOnly
        resumeCardUseCase.requestValues = ResumeHpNoteCardUseCase.ResumeHpNoteCardParams(noteId)
        resumeCard()
    }

    /**
     * Saves the given values if they differ from the last saved ones;
     * otherwise notifies the listener and restarts the timer.
     */
    fun applyVisitChoices(
        currentVisitChoices: Map<String, String?>?,
        clinicLocation: String?,
        lastUpdated: String?,
        visitDate: String?,
        listener: ToggleListener?
    ) {
        // If any one of the three checks reports a change, all current values are saved. For
        // example, if only the visit date differs, the request still carries every current choice.
        when {
            isVisitChoicesChanged(currentVisitChoices) ||
                    isLastUpdatedChanged(lastUpdated) ||
                    isVisitDateChanged(visitDate) -> {
                // toMutableMap takes a copy, so later edits to the view's map cannot change the
                // snapshot adopted on success. A null map becomes an empty one, matching
                // isVisitChoicesChanged.
                remoteVisitChoices = currentVisitChoices?.toMutableMap() ?: mutableMapOf()
                pendingLastUpdated = lastUpdated
                pendingVisitDate = visitDate

                val quickComments = mutableListOf<AssessmentChoiceSaveApi>()

                // Adds one AssessmentChoiceSaveApi per key/value pair; a null map sends an empty
                // list.
                currentVisitChoices?.entries?.forEach { choices ->
                    quickComments.add(AssessmentChoiceSaveApi(choices.key, choices.value))
                }

                val request = SaveHpNoteCardRequest.Builder()
                    .remoteVisit(quickComments)
                    .visitDate(visitDate)
                    .build()

                // With no noteId, nothing is sent.
                noteId?.let { noteId ->
                    saveCardUseCase.requestValues = HpNoteSavePresenter.SaveValues(noteId, request)
                    saveCard(listener)
                }
            }
            else -> {
                // There is nothing to save, so the listener is told the change went through and
                // the autosave timer is started again.
                listener?.onChanged(true)
                startTimer()
            }
        }
    }

    /**
     * Map equality compares keys and values regardless of order. Null is treated as an empty map,
     * so null against an empty baseline counts as unchanged.
     */
    private fun isVisitChoicesChanged(currentVisitChoices: Map<String, String?>?): Boolean =
        (currentVisitChoices ?: mutableMapOf()) != savedVisitChoices

    /**
     * A null baseline compares as an empty string: with baseline null and view value "" nothing
     * has changed, but any non-empty view value counts as a change.
     */
    private fun isLastUpdatedChanged(lastUpdated: String?): Boolean =
        lastUpdated != (this.lastUpdated ?: "")

    /**
     * Applies the same empty-string rule as isLastUpdatedChanged to the visit date baseline.
     */
    private fun isVisitDateChanged(visitDate: String?): Boolean =
        visitDate != (this.visitDate ?: "")

    /**
     * Saves the view's current values without a listener.
     */
    override fun onTimeout() {
        // Unlike saveFromView, this does not cancel the timer and passes no listener, so a
        // successful save hides progress and restarts the timer itself.
        viewRef?.get()?.let { view ->
            applyVisitChoices(
                view.getRemoteVisitChoices(),
                view.getClinicLocation(),
                view.getLastUpdated(),
                view.getVisitDate(),
                null
            )
        }
    }

    override fun retryRequest(request: String?) {
        // The keys are the same path strings each request method passes to handleError and the
        // request queue; a key with no match is ignored. A retried save has no listener.
        when (request) {
            "cards/hp-note/note-card/{noteID}/save" -> saveCard(null)
            "cards/hp-note/note-card/{noteID}" -> resumeCard()
            "cards/hp-note/note-card" -> fetchNewCard()
            "cards/hp-note/note-card/{noteID}/refresh" -> loadRefreshedCard()
        }
    }

    /**
     * On success it maps the response, applies readOnly, binds the view, takes the baselines from
     * the view and then starts the autosave timer.
     */
    private fun fetchNewCard() {
        disposables.add(
                createCardUseCase
                    .execute()
                    .compose(config.applySingleSchedulers())
                    .subscribeBy(
                onError = { error ->
                    handleNetworkError(error)
                    handleError("cards/hp-note/note-card", error)
                },
                onSuccess = {
                    removeFromRequestQueue("cards/hp-note/note-card")
                    cardState = it.toCardState()
                    cardState.revise = readOnly
                    viewRef?.get()?.let { view ->
                        view.bindHpNote(cardState)
                        // Baselines are read back from the view after binding, not taken from the
                        // response, so later comparisons are between values read from the view in
                        // the same way.
                        savedVisitChoices = view.getRemoteVisitChoices() as MutableMap<String, String>
                        lastUpdated = view.getLastUpdated()
                        visitDate = view.getVisitDate()
                    }
                    startTimer()
                }
            )
        )
    }

    private fun resumeCard() {
        disposables.add(
                resumeCardUseCase
                    .execute()
                    .compose(config.applySingleSchedulers())
                    .doOnSubscribe {
                        // Registered on subscribe under the same key that retryRequest matches,
                        // and removed on success.
                        addToRequestQueue("cards/hp-note/note-card/{noteID}")
                    }
                    .subscribeBy(
                onError = { error ->
                    handleNetworkError(error)
                    handleError("cards/hp-note/note-card/{noteID}", error)
                },
                onSuccess = { resumeCardResponse ->
                    removeFromRequestQueue("cards/hp-note/note-card/{noteID}")
                    // A missing response leaves the card untouched
                    if (resumeCardResponse != null) {
                        cardState = resumeCardResponse.toCardState()
                        cardState.revise = readOnly
                        viewRef?.get()?.let { view ->
                            view.bindHpNote(cardState)
                            savedVisitChoices = view.getRemoteVisitChoices() as MutableMap<String, String>
                            lastUpdated = view.getLastUpdated()
                            visitDate = view.getVisitDate()
                        }
                        startTimer()
                    }
                }
            )
        )
    }

    /**
     * Works like resumeCard, except that it calls updateHpNote instead of bindHpNote and also
     * calls onUpdated.
     */
    private fun loadRefreshedCard() {
        disposables.add(
                refreshCardUseCase
                    .execute()
                    .compose(config.applySingleSchedulers())
                    .doOnSubscribe {
                        addToRequestQueue("cards/hp-note/note-card/{noteID}/refresh")
                    }
                    .subscribeBy(
                onError = { error ->
                    onUpdated?.invoke(this)
                    handleNetworkError(error)
                    handleError("cards/hp-note/note-card/{noteID}/refresh", error)
                },
                onSuccess = { refreshCardResponse ->
                    removeFromRequestQueue("cards/hp-note/note-card/{noteID}/refresh")
                    // A missing response leaves the card untouched
                    if (refreshCardResponse != null) {
                        cardState = refreshCardResponse.toCardState()
                        cardState.revise = readOnly
                        // onUpdated runs before the view is updated, so its handler sees the new
                        // cardState but still the old baselines.
                        onUpdated?.invoke(this)
                        viewRef?.get()?.let { view ->
                            view.updateHpNote(cardState)
                            savedVisitChoices = view.getRemoteVisitChoices() as MutableMap<String, String>
                            lastUpdated = view.getLastUpdated()
                            visitDate = view.getVisitDate()
                        }
                        startTimer()
                    }
                }
            )
        )
    }

    /**
     * A success with returnObject true adopts the pending values as baselines. Any other result
     * keeps the old baselines, so the next comparison finds a difference and saves again.
     */
    private fun saveCard(listener: ToggleListener?) {
        disposables.add(
                saveCardUseCase
                    .execute()
                    .compose(config.applySingleSchedulers())
                    .subscribeBy(
                onError = { error ->
                    handleNetworkError(error)
                    handleError("cards/hp-note/note-card/{noteID}/save", error)
                    viewRef?.get()?.hideProgress()
                    listener?.onChanged(false)
                    startTimer()
                },
                onSuccess = { simpleApi ->
                    removeFromRequestQueue("cards/hp-note/note-card/{noteID}/save")
                    if (simpleApi.returnObject == true) {
                        // Example: baseline {a=1} and view {a=2}. After this, savedVisitChoices is
                        // {a=2}, and a timeout with the same view values takes the unchanged
                        // branch.
                        savedVisitChoices = remoteVisitChoices
                        lastUpdated = pendingLastUpdated
                        visitDate = pendingVisitDate
                    }

                    listener?.onChanged(true) ?: run {
                        // The run block executes only when listener is null, because onChanged
                        // returns Unit. When there is a listener, progress is not hidden and the
                        // timer is not restarted here.
                        viewRef?.get()?.hideProgress()
                        startTimer()
                    }
                }
            )
        )
    }

    /**
     * Shows the error message on the view and logs the failure.
     */
    private fun handleNetworkError(throwable: Throwable) {
        // For a RetrofitException the view shows the message DataUtils derives, or "network_error"
        // when that is null. Any other throwable shows "network_error".
        if (throwable is RetrofitException) {
            viewRef?.get()?.let { view ->
                view.showErrorMessage(DataUtils.getErrorMessage(throwable) ?: "network_error")
            }
        } else {
            viewRef?.get()?.showErrorMessage("network_error")
        }
        // Logged for every error type, after the view message is shown.
        Logger.logFailure(TAG, throwable.toString())
    }

}
