/*
 * Drives a meds-allergies note card: it creates or resumes the card through its use cases, binds
 * the result to a weakly held view, and saves the view's comment and choices when the user saves
 * or the timeout fires. After each bind it takes the view's comment and choices as the saved
 * baseline, and a save request goes out only when the current values differ from that baseline.
 * Sent values become the new baseline only after the server answers with a true returnObject.
 * Failed calls go to handleError under an action key, and retryRequest replays the matching call
 * by that key.
 */
package com.drarato.compass.notes.cards.medsallergies

import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.network.request.SaveMedsAllergiesCardRequest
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

internal class MedsAllergiesPresenter(
    private var viewRef: WeakReference<MedsAllergiesCardContract>?,
    pageTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    private val createCardUseCase: CreateCardUseCase,
    private val resumeCardUseCase: GetCardUseCase,
    private val saveCardUseCase: SaveCardUseCase
) : NoteCardTimeoutPresenter(pageTracker, rxSchedulersUtils), RequestPresenter.Listener {

    private var noteId: Long? = null

    /**
     * Comment and choices from the last save request, copied into savedComment and savedChoices
     * only when that save succeeds.
     */
    private var comment: String? = null
    /**
     * Baseline read from the view after binding, or set by a successful save; saveCardChanges
     * compares the view's values against it.
     */
    private var savedComment: String? = null

    private var medsAllergiesChoices: MutableMap<String, String> = mutableMapOf()
    private var savedChoices: MutableMap<String, String> = mutableMapOf()

    private var cardState = MedsAllergiesCard()

    fun setupCard(noteCardParams: NoteCardParams) {
        noteId = noteCardParams.noteId
        val requestValues = CreateCardRequest.Builder()
            .patientMasterId(noteCardParams.patientMasterId)
            .episodeOfCareId(noteCardParams.episodeOfCareId)
            .documentViewTypeId(noteCardParams.documentViewTypeId)
            .modalityTypeId(noteCardParams.modalityTypeId)
            .version(noteCardParams.version)
            .locationMasterId(noteCardParams.locationMasterId)
            .noteId(noteCardParams.noteId)
            .build()
        // The use case reads these values when createCard runs, so they must be set before it.
        createCardUseCase.requestValues = CreateCardUseCase.CreateCardValues(requestValues)
        createCard()
    }

    fun saveFromView(toggleListener: ToggleListener?) {
        // Stops the timeout before a manual save; saveCard restarts it on error, and on success
        // only when no listener is given.
        cancelTimer()
        viewRef?.get()?.let { view ->
            saveCardChanges(
                comment = view.comment,
                choices = view.medsAllergiesChoices,
                toggleListener = toggleListener
            )
        }
    }

    fun resumeCardById(noteId: Long) {
        this.noteId = noteId
        resumeCardUseCase.requestValues = GetCardUseCase.GetCardValues(noteId)
        resumeCard()
    }

    override fun retryRequest(action: String?) {
        when (action) {
            "cards/meds-allergies/note-card" -> {
                createCard()
            }
            "cards/meds-allergies/note-card/{noteID}" -> {
                resumeCard()
            }
            "cards/meds-allergies/note-card/{noteID}/save" -> {
                // Retried saves pass no listener, so on success the timer restarts instead of a
                // toggle callback.
                saveCard(null)
            }
        }
    }

    override fun onTimeout() {
        viewRef?.get()?.let { view ->
            saveCardChanges(
                comment = view.comment,
                choices = view.medsAllergiesChoices,
                toggleListener = null
            )
        }
    }

    fun saveCardChanges(comment: String?, choices: Map<String, String>?, toggleListener: ToggleListener?) {
        // Example: saved comment "a", view comment "a" and equal choices means no request is sent,
        // the listener gets true and the timer restarts.
        if (isCommentChanged(comment) || areChoicesChanged(choices)) {
            val medsAllergiesChoices = mutableListOf<AssessmentChoiceSaveApi>()
            choices?.forEach { entry ->
                medsAllergiesChoices.add(
                    AssessmentChoiceSaveApi(
                        entry.key,
                        entry.value
                    )
                )
            }
            // These are recorded before the request so that the success handler can make exactly
            // what was sent the new baseline.
            this.comment = comment
            this.medsAllergiesChoices = choices?.toMutableMap() ?: mutableMapOf()

            val requestValues = SaveMedsAllergiesCardRequest.Builder()
                .comment(comment)
                .includeMedsAllergies(medsAllergiesChoices)
                .build()

            // Without a note id no request is sent, even though the values above are already
            // recorded.
            noteId?.let {
                saveCardUseCase.requestValues = SaveCardUseCase.SaveCardValues(it, requestValues)
                saveCard(toggleListener)
            }
        } else {
            toggleListener?.onChanged(true)
            startTimer()
        }
    }

    private fun isCommentChanged(comment: String?): Boolean {
        // A null savedComment compares as "", so an empty comment on a card with no saved comment
        // counts as unchanged.
        return !(comment == (savedComment ?: ""))
    }

    private fun areChoicesChanged(choices: Map<String, String>?): Boolean {
        // Map equality compares entries, so key order does not matter; a null map never equals the
        // saved map.
        return !(choices == savedChoices)
    }

    private fun displayError(error: Throwable) {
        if (error is RetrofitException) {
            viewRef?.get()?.showErrorMessage(DataUtils.getErrorMessage(error))
        } else {
            // Errors that are not RetrofitException show the fixed string "network_error" instead
            // of a server message.
            viewRef?.get()?.showErrorMessage("network_error")
        }
        Logger.logFailure(TAG, error.toString())
    }

    private fun createCard() {
        // applies the schedulers, then subscribes with an error handler and a success handler
        disposables.add(
            createCardUseCase.execute().compose(config.applySingleSchedulers())
                .subscribeBy({
                    displayError(it)
                    // The action key must match a retryRequest branch, or a retry will not reach
                    // createCard.
                    handleError("cards/meds-allergies/note-card", it)
                }, {
                    removeFromRequestQueue("cards/meds-allergies/note-card")
                    cardState = it.toUiState()
                    viewRef?.get()?.let { view ->
                        view.bindCard(cardState)
                        // The baseline comes from the view after bindCard, so later comparisons
                        // use what the view shows rather than cardState.
                        savedComment = view.comment
                        savedChoices = view.medsAllergiesChoices as MutableMap<String, String>
                    }
                    startTimer()
                })
        )
    }

    private fun resumeCard() {
        disposables.add(
            resumeCardUseCase.execute().compose(config.applySingleSchedulers())
                // queues the request once subscribed
                .doOnSubscribe { addToRequestQueue("cards/meds-allergies/note-card/{noteID}") }
                .subscribeBy({
                    displayError(it)
                    handleError("cards/meds-allergies/note-card/{noteID}", it)
                }, { resumeCardResponse ->
                    removeFromRequestQueue("cards/meds-allergies/note-card/{noteID}")
                    if (resumeCardResponse != null) {
                        cardState = resumeCardResponse.toUiState()
                        viewRef?.get()?.let { view ->
                            view.bindCard(cardState)
                            savedComment = view.comment
                            savedChoices = view.medsAllergiesChoices as MutableMap<String, String>
                        }
                        startTimer()
                    }
                })
        )
    }

    private fun saveCard(toggleListener: ToggleListener?) {
        disposables.add(
            saveCardUseCase.execute().compose(config.applySingleSchedulers())
                .subscribeBy({
                    displayError(it)
                    handleError("cards/meds-allergies/note-card/{noteID}/save", it)
                    // Reports false to the listener, then restarts the timer even though a
                    // listener is given.
                    toggleListener?.onChanged(false)
                    startTimer()
                }, {
                    removeFromRequestQueue("cards/meds-allergies/note-card/{noteID}/save")
                    // returnObject is compared to true, so false or null keeps the old baseline
                    // and the same edits count as changed on the next save.
                    if (it.returnObject == true) {
                        savedComment = comment
                        savedChoices = medsAllergiesChoices
                    }
                    // On success a listener replaces the timer restart, while the error path does
                    // both.
                    if (toggleListener != null) {
                        toggleListener.onChanged(true)
                    } else {
                        startTimer()
                    }
                })
        )
    }

    companion object {
        private val TAG = MedsAllergiesPresenter::class.java.name
    }
}
