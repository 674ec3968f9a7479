/*
 * Drives the impression plan note card: it gets card data by creating a card from NoteCardParams
 * or by resuming one by note id, shows it on a weakly held view, and saves the user's comment and
 * assessment choice. Each request sets requestValues on a use case, runs execute on the configured
 * schedulers, and keeps the subscription in disposables. A successful load caches the response in
 * impressionPlan and starts the timer. Explicit saves and timeouts both go through
 * saveImpressionPlan, which makes no request when nothing has changed.
 */
package com.drarato.compass.notes.cards.impressionplan

import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.network.request.SaveImpressionPlanCardRequest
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

class ImpressionPlanNoteCardPresenter(
    viewRef: WeakReference<ImpressionPlanView?>?,
    performanceTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    private val createCardUseCase: CreateCardUseCase,
    private val resumeCardUseCase: ResumeCardUseCase,
    private val saveCardUseCase: SaveCardUseCase
) : NoteCardTimeoutPresenter(performanceTracker, rxSchedulersUtils), RequestPresenter.Listener {

    /**
     * Held weakly and reached only through get(), so once the view is collected, updates and saves
     * do nothing.
     */
    private var viewRef: WeakReference<ImpressionPlanView?>?
    private var noteId: Long? = null
    /**
     * The last values sent to save, copied into impressionPlan only when the server confirms with
     * returnObject true.
     */
    private var comment: String? = null
    private var assessment = false

    /**
     * Cached server state that saveImpressionPlan compares against. It starts empty, so before any
     * load every choice lookup yields null.
     */
    private var impressionPlan: ImpressionPlanApi = ImpressionPlanApi()

    fun bindParams(noteCardParams: NoteCardParams) {
        this.noteId = noteCardParams.noteId
        val request = CreateCardRequest.Builder()
            .patientMasterId(noteCardParams.patientMasterId)
            .episodeOfCareId(noteCardParams.episodeOfCareId)
            .documentViewTypeId(noteCardParams.documentViewTypeId)
            .modalityTypeId(noteCardParams.modalityTypeId)
            .version(noteCardParams.version)
            .locationMasterId(noteCardParams.locationMasterId)
            .noteId(noteCardParams.noteId)
            .build()
        createCardUseCase.requestValues = CreateCardUseCase.CreateCardParams(request)
        createNoteCard()
    }

    /**
     * Cancels the timer, then saves the view's current values. If the view is gone, nothing is
     * saved and the listener is never called.
     */
    fun saveFromView(listener: ToggleListener?) {
        cancelTimer()

        viewRef?.get()?.let { viewRef ->
            val comment = viewRef.comment
            val assessment = viewRef.assessment
            saveImpressionPlan(comment, assessment, listener)
        }
    }

    init {
        this.viewRef = viewRef
    }

    private fun createNoteCard() {
        disposables.add(
            createCardUseCase.execute()
            .compose(config.applySingleSchedulers())
            .subscribeBy({ error: Throwable ->
                handleError(error)
                // This overload gets the endpoint string, which must match a branch in
                // retryRequest for a retry to reach this call.
                handleError(
                    "cards/impression-plan/note-card",
                    error
                )
            }) { impressionPlanApi ->
                removeFromRequestQueue(
                    "cards/impression-plan/note-card"
                )
                // Replaces the cache wholesale; the card model derived from it uses only the first
                // choice.
                impressionPlan = impressionPlanApi
                viewRef?.get()?.showImpressionPlan(impressionPlan.toCardModel())
                startTimer()
            })
    }

    /**
     * Shows the mapped message for a RetrofitException and the fixed "network_error" text for
     * anything else, and logs every failure under TAG.
     */
    private fun handleError(e: Throwable) {
        if (e is RetrofitException) {
            viewRef?.get()?.showErrorMessage(DataUtils.getErrorMessage(e))
        } else {
            viewRef?.get()?.showErrorMessage("network_error")
        }
        Logger.logFailure(TAG, e.toString())
    }

    fun loadCardById(noteId: Long) {
        this.noteId = noteId
        resumeCardUseCase.requestValues = ResumeCardUseCase.ResumeCardParams(noteId)
        loadCard()
    }

    private fun loadCard() {
        disposables.add(
            resumeCardUseCase.execute()
            .compose(config.applySingleSchedulers())
            .doOnSubscribe {
                addToRequestQueue(
                    "cards/impression-plan/note-card/{noteID}"
                )
            }
            .subscribeBy({ error: Throwable ->
                handleError(error)
                handleError(
                    "cards/impression-plan/note-card/{noteID}",
                    error
                )
            }) { impressionPlanApi ->
                removeFromRequestQueue(
                    "cards/impression-plan/note-card/{noteID}"
                )
                if (listOf(impressionPlanApi).all { it != null }) {
                    val impressionPlanApis = listOf(impressionPlanApi).filterNotNull()
                        impressionPlan = impressionPlanApi
                        viewRef?.get()?.showImpressionPlan(
                            impressionPlan.toCardModel()
                        )

                        startTimer()
                }
            })
    }


    private fun saveCard(listener: ToggleListener?) {
        disposables.add(
            saveCardUseCase.execute()
            .compose(config.applySingleSchedulers())
            .subscribeBy({ error: Throwable ->
                handleError(error)
                handleError(
                    "cards/impression-plan/note-card/{noteID}/save",
                    error
                )
                // A failure reports false and restarts the timer whether or not a listener was
                // given.
                listener?.onChanged(false)
                startTimer()
            }) { impressionPlanSaveApi ->
                removeFromRequestQueue(
                    "cards/impression-plan/note-card/{noteID}/save"
                )
                // Only a confirmed save updates the cache, so the next unchanged-check compares
                // against what the server holds. Otherwise the old values stay, and the next save
                // sends again.
                if (impressionPlanSaveApi.returnObject == true) {
                    impressionPlan.returnObject?.comment?.value = comment
                    impressionPlan.returnObject?.seeRecentNote?.choices?.firstOrNull()?.selected = assessment
                }
                listener?.onChanged(true)
                // With a listener, from saveFromView, the timer stays stopped; timeout saves and
                // retries pass null and so restart it.
                if (listener == null) {
                    startTimer()
                }
            })
    }

    fun saveImpressionPlan(comment: String?, assessment: Boolean, listener: ToggleListener?) {
        val choicesApis = impressionPlan.returnObject?.seeRecentNote?.choices
        // Only the first choice is used. A present but empty choices list gives no choice.
        val alcoholChoice = choicesApis?.firstOrNull()
        // Elvis binds tighter than ==, so a stored null comment compares as "". For example, with
        // a stored null comment and an unselected choice, view values "" and false send no
        // request, the listener gets true and the timer restarts.
        if (comment == impressionPlan.returnObject?.comment?.value ?: ""
            && assessment == (alcoholChoice?.selected == true)
        ) {
            listener?.onChanged(true)
            startTimer()
        } else {
            // Selected sends a one-element list with the first choice's id and value (both null if
            // there is no choice); unselected sends an empty list.
            val choicesSaveApis = if (assessment)
                listOf(
                    AssessmentChoiceSaveApi(
                        alcoholChoice?.id,
                        alcoholChoice?.value
                    )
                )
            else
                emptyList()

            val request = SaveImpressionPlanCardRequest.Builder()
                .seeRecentNote(choicesSaveApis)
                .comment(comment)
                .build()
            this.comment = comment
            this.assessment = assessment

            // While noteId is still null, no request is sent and the listener is not called.
            noteId?.let { noteId ->
                saveCardUseCase.requestValues = SaveCardUseCase.SaveCardParams(noteId, request)
                saveCard(listener)
            }
        }
    }

    /**
     * Retries reuse the requestValues already set on each use case. The save retry has no
     * listener, so its success restarts the timer.
     */
    override fun retryRequest(endpoint: String?) {
        when (endpoint) {
            "cards/impression-plan/note-card" -> createNoteCard()
            "cards/impression-plan/note-card/{noteID}/save" -> saveCard(null)
            "cards/impression-plan/note-card/{noteID}" -> loadCard()
            else -> {
            }
        }
    }

    /**
     * Follows the same path as saveFromView but passes no listener and does not cancel the timer
     * first.
     */
    override fun onTimeout() {
        viewRef?.get()?.let { viewRef ->
            val comment = viewRef.comment
            val assessment = viewRef.assessment
            saveImpressionPlan(comment, assessment, null)
        }
    }

    companion object {
        private val TAG: String = ImpressionPlanNoteCardPresenter::class.java.name
    }
}
