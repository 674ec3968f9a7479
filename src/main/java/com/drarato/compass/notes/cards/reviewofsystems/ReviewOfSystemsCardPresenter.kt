/*
 * Drives the review-of-systems note card. createCard or loadCard fetches the card and maps it to
 * ReviewOfSystems, then pushes it to the view. The view's values are read back as the saved
 * snapshot before the auto-save timer starts. A save can come from saveWithView, from onTimeout or
 * from a direct call; it compares the given comment and choice maps with that snapshot and sends a
 * request only when something differs. Each request holds a key in the request queue while it
 * runs, and retryRequest runs the matching call again by that same key. Errors show a message on
 * the view and are logged.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.network.request.SaveReviewOfSystemsCardRequest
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

class ReviewOfSystemsCardPresenter(
    private var viewRef: WeakReference<ReviewOfSystemsView>?,
    pageTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    private val createCardUseCase: CreateReviewOfSystemsCardUseCase,
    private val resumeCardUseCase: GetReviewOfSystemsCardUseCase,
    private val saveCardUseCase: SaveReviewOfSystemsCardUseCase,
) : NoteCardTimeoutPresenter(pageTracker, rxSchedulersUtils) {

    companion object {
        private val TAG = ReviewOfSystemsCardPresenter::class.java.name
    }

    /**
     * Comment sent in the save that is running; it becomes savedComment only when the server
     * confirms the save.
     */
    private var pendingComment: String? = null
    private var noteId: Long? = null
    /**
     * Snapshot the change checks compare against: it is set from the view after create or load,
     * and from the pending values after a confirmed save.
     */
    private var savedComment: String? = null
    /**
     * Pending choice maps, copied from the arguments of saveReviewOfSystems.
     */
    private var reviewPerformedChoices: MutableMap<String, String> = linkedMapOf()
    private var quickCommentsChoices: MutableMap<String, String> = linkedMapOf()
    private var savedReviewPerformedChoices: MutableMap<String, String> = linkedMapOf()
    private var savedQuickCommentsChoices: MutableMap<String, String> = linkedMapOf()
    private var reviewOfSystems = ReviewOfSystems()

    fun createCard(noteCardParams: NoteCardParams) {
        noteId = noteCardParams.noteId
        val request = CreateCardRequest.Builder()
            .patientMasterId(noteCardParams.patientMasterId)
            .episodeOfCareId(noteCardParams.episodeOfCareId)
            .documentViewTypeId(noteCardParams.documentViewTypeId)
            .modalityTypeId(noteCardParams.modalityTypeId)
            .version(noteCardParams.version)
            .locationMasterId(noteCardParams.locationMasterId)
            .noteId(noteCardParams.noteId)
            .build()
        // executeCreateCard reads these values, and a retry reuses the same ones.
        createCardUseCase.requestValues = CreateReviewOfSystemsCardUseCase.CreateCardValues(request)
        executeCreateCard()
    }

    fun saveWithView(listener: ToggleListener?) {
        // Stops the timer so onTimeout cannot start a second save while this one runs; the save
        // result restarts the timer.
        cancelTimer()
        // If the view is gone, nothing is saved and the listener is not called.
        viewRef?.get()?.let {
            saveReviewOfSystems(
                it.getComment(),
                it.getReviewPerformedChoices(),
                it.getQuickCommentsChoices(),
                listener
            )
        }
    }

    fun loadCard(noteId: Long) {
        this.noteId = noteId
        resumeCardUseCase.requestValues = GetReviewOfSystemsCardUseCase.GetCardValues(noteId)
        executeGetCard()
    }

    private fun isCommentChanged(comment: String?): Boolean {
        // Null and empty count as equal: a saved null against a comment "" gives "" != "", which
        // is false, so there is no change.
        return (comment ?: "") != (savedComment ?: "")
    }

    private fun isReviewPerformedChanged(reviewPerformedChoices: Map<String, String>?): Boolean {
        // Map equality compares entries, not order, so {a=1,b=2} equals a saved {b=2,a=1}. A null
        // argument differs from any saved map, even an empty one.
        return reviewPerformedChoices != savedReviewPerformedChoices
    }

    private fun isQuickCommentsChanged(quickCommentsChoices: Map<String, String>?): Boolean {
        return quickCommentsChoices != savedQuickCommentsChoices
    }


    private fun executeGetCard() {
        disposables.add(
            resumeCardUseCase.execute()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    // This key must match the case in retryRequest; {noteID} stays a literal
                    // placeholder inside the key.
                    addToRequestQueue("cards/review-systems/note-card/{noteID}")
                }
                .doOnTerminate {
                    removeFromRequestQueue("cards/review-systems/note-card/{noteID}")
                }
                .subscribeBy({ error ->
                    showError(error)
                }) { resumeCardResponse ->
                    // The card is only applied when a response is present
                    if (resumeCardResponse != null) {
                        reviewOfSystems = resumeCardResponse.toReviewOfSystemsCard()
                        viewRef?.get()?.let { view ->
                            view.setReviewOfSystems(reviewOfSystems)
                            // The snapshot is read back from the view, not from the response, so
                            // it holds the same form of values that later saves pass in.
                            savedComment = view.getComment()
                            savedReviewPerformedChoices = view.getReviewPerformedChoices() as MutableMap<String, String>
                            savedQuickCommentsChoices = view.getQuickCommentsChoices() as MutableMap<String, String>
                        }
                        // The auto-save timer starts only after a card has been applied; a null
                        // response leaves it stopped.
                        startTimer()
                    }
                }
        )
    }

    private fun executeCreateCard() {
        disposables.add(
            createCardUseCase.execute()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    addToRequestQueue("cards/review-systems/note-card")
                }
                .doOnTerminate {
                    removeFromRequestQueue("cards/review-systems/note-card")
                }
                .subscribeBy({ error ->
                    showError(error)
                }) {
                    // Same flow as executeGetCard, but with no null check on the response.
                    reviewOfSystems = it.toReviewOfSystemsCard()
                    viewRef?.get()?.let { view ->
                        view.setReviewOfSystems(reviewOfSystems)
                        savedComment = view.getComment()
                        savedReviewPerformedChoices = view.getReviewPerformedChoices() as MutableMap<String, String>
                        savedQuickCommentsChoices = view.getQuickCommentsChoices() as MutableMap<String, String>
                    }
                    startTimer()
                }
        )
    }

    private fun executeSaveCard(listener: ToggleListener?) {
        disposables.add(
            saveCardUseCase.execute()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    addToRequestQueue("cards/review-systems/note-card/{noteID}/save")
                }
                .doOnTerminate {
                    removeFromRequestQueue("cards/review-systems/note-card/{noteID}/save")
                }
                .subscribeBy({ error ->
                    showError(error)
                    // On failure the listener gets false and the snapshot stays as it was, so the
                    // next save sends the same changes again; the timer restarts.
                    listener?.onChanged(false)
                    startTimer()
                }) {
                    // Only a returnObject of true moves the pending values into the snapshot. Any
                    // other value leaves the snapshot as it was, so the change is sent again next
                    // time, yet the listener still gets true.
                    if (it.returnObject == true) {
                        savedComment = pendingComment
                        savedReviewPerformedChoices = reviewPerformedChoices
                        savedQuickCommentsChoices = quickCommentsChoices
                    }
                    // A null listener makes the elvis fall through to startTimer; timeout and
                    // retry saves pass null, so the timer keeps cycling.
                    listener?.onChanged(true) ?: startTimer()

                }
        )
    }

    fun saveReviewOfSystems(
        comment: String?,
        reviewPerformedChoices: Map<String, String>?,
        quickCommentsChoices: Map<String, String>?,
        listener: ToggleListener?
    ) {
        // Nothing changed since the last save, so no request is sent
        if (!isReviewPerformedChanged(reviewPerformedChoices) &&
            !isQuickCommentsChanged(quickCommentsChoices) &&
            !isCommentChanged(comment)
        ) {
            // Reports success without a request and restarts the timer that saveWithView stopped.
            listener?.onChanged(true)
            startTimer()
            return
        }
        // Each map entry becomes one AssessmentChoiceSaveApi of key and value, in the map's
        // iteration order; a null map gives an empty list.
        val quickComments = arrayListOf<AssessmentChoiceSaveApi>()
        quickCommentsChoices?.forEach { (t, u) ->
            quickComments.add(AssessmentChoiceSaveApi(t, u))
        }
        val reviewPerformed = arrayListOf<AssessmentChoiceSaveApi>()
        reviewPerformedChoices?.forEach { (t, u) ->
            reviewPerformed.add(AssessmentChoiceSaveApi(t, u))
        }

        pendingComment = comment
        // Copies are kept, so later changes to the caller's map cannot alter what gets applied on
        // success.
        this.reviewPerformedChoices = reviewPerformedChoices?.toMutableMap() ?: linkedMapOf()
        this.quickCommentsChoices = quickCommentsChoices?.toMutableMap() ?: linkedMapOf()
        val request = SaveReviewOfSystemsCardRequest.Builder()
            .quickComments(quickComments)
            .reviewPerformed(reviewPerformed)
            .comment(comment)
            .build()
        // Without a noteId from createCard or loadCard, no request is sent.
        noteId?.let { noteId ->
            saveCardUseCase.requestValues = SaveReviewOfSystemsCardUseCase.SaveCardValues(noteId, request)
            executeSaveCard(listener)
        }
    }

    override fun release() {
        super.release()
        // The timer is stopped as well, so no timeout save runs after release.
        cancelTimer()
    }

    /**
     * Keys match those given to addToRequestQueue, and unknown keys are ignored. A save retry
     * sends the last request values again, with no listener.
     */
    override fun retryRequest(request: String?) {
        when (request) {
            "cards/review-systems/note-card" -> executeCreateCard()
            "cards/review-systems/note-card/{noteID}" -> executeGetCard()
            "cards/review-systems/note-card/{noteID}/save" -> executeSaveCard(null)
        }
    }

    private fun showError(error: Throwable) {
        if (error is RetrofitException) {
            // Shows the mapped server message when there is one, otherwise the fallback key.
            viewRef?.get()?.showErrorMessage(DataUtils.getErrorMessage(error) ?: "network_error")
        } else {
            viewRef?.get()?.showErrorMessage("network_error")
        }
        Logger.logFailure(TAG, error.toString())
    }

    /**
     * Auto-save when the timer fires, using the view's current values; with no listener, the save
     * result restarts the timer.
     */
    override fun onTimeout() {
        viewRef?.get()?.let {
            saveReviewOfSystems(
                it.getComment(),
                it.getReviewPerformedChoices(),
                it.getQuickCommentsChoices(),
                null
            )
        }
    }
}
