/*
 * Drives the physical exam note card: it creates or resumes a card through the use cases, pushes
 * the mapped result to the view, and saves edits either on demand or when the inherited timer
 * fires. After each load the view's values are read back as the saved baseline, and saveCard
 * compares the view's current values with that baseline so unchanged cards skip the network.
 * Pending values are held in fields until the server confirms a save, and only then become the new
 * baseline. Each use case needs its requestValues set before execute, which the public entry
 * points do.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.network.request.SavePhysicalExamCardRequest
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.NoteCardTimeoutPresenter
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoiceSaveApi
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.lang.ref.WeakReference

class PhysicalExamCardPresenter(
    viewRef: WeakReference<PhysicalExamView>?,
    pageTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    private val createCardUseCase: CreateCardUseCase,
    private val resumeCardUseCase: ResumeCardUseCase,
    private val saveCardUseCase: SaveCardUseCase
) : NoteCardTimeoutPresenter(pageTracker, rxSchedulersUtils), RequestPresenter.Listener {
    /**
     * Set by initNoteCard or loadNoteCard; saveCard sends nothing while it is null.
     */
    private var noteId: Long? = null
    private var viewRef: WeakReference<PhysicalExamView>? = viewRef
    /**
     * comment, examPerformedChoices and quickCommentsChoices hold the values of the save in
     * flight, while the saved* fields are the baseline that the change checks compare against.
     */
    private var comment: String? = null
    private var examPerformedChoices: MutableMap<String, String> = mutableMapOf()
    private var savedComment: String? = null
    private var savedExamPerformedChoices: MutableMap<String, String> = mutableMapOf()
    private var quickCommentsChoices: MutableMap<String, String> = mutableMapOf()
    private var savedQuickCommentsChoices: MutableMap<String, String> = mutableMapOf()
    /**
     * Last card mapped from a create or resume response.
     */
    private var physicalExam: PhysicalExam = PhysicalExam()

    /**
     * Null and empty are treated alike, so a saved null comment and a current "" count as
     * unchanged.
     */
    private fun isCommentChanged(comment: String?): Boolean = (comment ?: "") != (savedComment ?: "")

    /**
     * Uses map content equality, so the same keys and values in any insertion order count as
     * unchanged.
     */
    private fun isExamPerformedChanged(examPerformedChoices: Map<String, String>?) =
        examPerformedChoices != savedExamPerformedChoices

    private fun isQuickCommentsChanged(quickCommentsChoices: Map<String, String>?) =
        quickCommentsChoices != savedQuickCommentsChoices

    /**
     * Uses the create request values set in initNoteCard; retryRequest calls it again with those
     * same values.
     */
    private fun createNoteCard() {
        disposables.add(
            createCardUseCase.execute()
                .compose(config.applySingleSchedulers())
                .subscribeBy(
                    onError = { error ->
                        handleError(error)
                        handleError(ENDPOINT_CREATE, error)
                    },
                    onSuccess = {
                        removeFromRequestQueue(ENDPOINT_CREATE)
                        physicalExam = it.toUi()
                        viewRef?.get()?.let {
                            // The baseline is read back from the view after setPhysicalExam so it
                            // matches what the view will later report rather than the raw
                            // response; if the view is gone the previous baseline stays.
                            it.setPhysicalExam(physicalExam)
                            savedComment = it.comment
                            savedExamPerformedChoices =
                                it.examPerformedChoices as MutableMap<String, String>
                            savedQuickCommentsChoices =
                                it.quickCommentsChoices as MutableMap<String, String>
                        }
                        startTimer()
                    }
                )
        )
    }

    /**
     * Shows the server's message for a RetrofitException when DataUtils yields one, otherwise the
     * ERROR key, and logs the failure in both cases.
     */
    private fun handleError(e: Throwable) {
        if (e is RetrofitException) {
            viewRef?.get()?.showErrorMessage(DataUtils.getErrorMessage(e) ?: ERROR)
        } else {
            viewRef?.get()?.showErrorMessage(ERROR)
        }
        Logger.logFailure(TAG, e.toString())
    }

    /**
     * Registers ENDPOINT_RESUME in the request queue on subscribe and removes it once the response
     * arrives.
     */
    private fun resumeNoteCard() {
        disposables.add(
            resumeCardUseCase.execute()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    addToRequestQueue(ENDPOINT_RESUME)
                }
                .subscribeBy(
                    onError = { error ->
                        handleError(error)
                        handleError(ENDPOINT_RESUME, error)
                    },
                    onSuccess = { resumeCardResponse ->
                        removeFromRequestQueue(ENDPOINT_RESUME)
                        NullSafety.ifAllNotNull(resumeCardResponse) {
                            physicalExam = resumeCardResponse.toUi()
                            viewRef?.get()?.let {
                                it.setPhysicalExam(physicalExam)
                                savedComment = it.comment
                                savedExamPerformedChoices =
                                    it.examPerformedChoices as MutableMap<String, String>
                                savedQuickCommentsChoices =
                                    it.quickCommentsChoices as MutableMap<String, String>
                            }
                            // The autosave timer restarts only after the loaded card has been
                            // handed to the view.
                            startTimer()
                        }
                    }
                )
        )
    }

    /**
     * A failed save reports false to the listener and restarts the timer so autosave tries again;
     * after a successful save the listener gets true, and with a null listener, as from a timeout
     * or retry, the elvis restarts the timer instead.
     */
    private fun saveNoteCard(listener: ToggleListener?) {
        disposables.add(
            saveCardUseCase.execute()
                .compose(config.applySingleSchedulers())
                .subscribeBy(
                    onError = { error ->
                        handleError(error)
                        handleError(ENDPOINT_SAVE, error)
                        listener?.onChanged(false)
                        startTimer()
                    },
                    onSuccess = { response ->
                        removeFromRequestQueue(ENDPOINT_SAVE)
                        if (response.returnObject == true) {
                            // The pending values become the baseline only when the server returns
                            // true; otherwise the next timeout still sees them as changed and
                            // saves again.
                            savedComment = comment
                            savedExamPerformedChoices = examPerformedChoices
                            savedQuickCommentsChoices = quickCommentsChoices
                        }
                        listener?.onChanged(true) ?: startTimer()
                    }
                )
        )
    }

    /**
     * Stores the note id for later saves and builds the create request from the card parameters
     * before starting the create call.
     */
    fun initNoteCard(noteCardParams: NoteCardParams) {
        noteId = noteCardParams.noteId
        createCardUseCase.requestValues = CreateCardUseCase.CreateCardParams(
            request = CreateCardRequest.Builder()
                .patientMasterId(noteCardParams.patientMasterId)
                .episodeOfCareId(noteCardParams.episodeOfCareId)
                .documentViewTypeId(noteCardParams.documentViewTypeId)
                .modalityTypeId(noteCardParams.modalityTypeId)
                .version(noteCardParams.version)
                .locationMasterId(noteCardParams.locationMasterId)
                .noteId(noteCardParams.noteId)
                .build()
        )
        createNoteCard()
    }

    fun onSaveClicked(listener: ToggleListener?) {
        // Stopping the timer first keeps an autosave from firing during this manual save.
        cancelTimer()
        viewRef?.get()?.let {
            saveCard(
                it.comment,
                it.examPerformedChoices,
                it.quickCommentsChoices,
                listener
            )
        }
    }

    /**
     * Resumes an existing card by id instead of creating a new one.
     */
    fun loadNoteCard(noteId: Long) {
        this.noteId = noteId
        resumeCardUseCase.requestValues = ResumeCardUseCase.ResumeCardParams(noteId)
        resumeNoteCard()
    }

    fun saveCard(
        comment: String?,
        examPerformedChoices: Map<String, String>?,
        quickCommentsChoices: Map<String, String>?,
        listener: ToggleListener?
    ) {
        // Nothing differs from the baseline, so success is reported and the timer restarted
        // without any request.
        if (!isExamPerformedChanged(examPerformedChoices) &&
            !isQuickCommentsChanged(quickCommentsChoices) &&
            !isCommentChanged(comment)
        ) {
            listener?.onChanged(true)
            startTimer()
            return
        }

        // Each map entry becomes one AssessmentChoiceSaveApi of key and value; a null map sends an
        // empty list.
        val quickComments = quickCommentsChoices?.map {
            AssessmentChoiceSaveApi(
                it.key,
                it.value
            )
        } ?: arrayListOf()
        val examPerformed = examPerformedChoices?.map {
            AssessmentChoiceSaveApi(
                it.key,
                it.value
            )
        } ?: arrayListOf()

        // Copies are kept as pending values so later changes to the passed maps do not alter what
        // becomes the baseline after the save succeeds.
        this.comment = comment
        this@PhysicalExamCardPresenter.examPerformedChoices =
            examPerformedChoices?.toMutableMap() ?: mutableMapOf()
        this@PhysicalExamCardPresenter.quickCommentsChoices =
            quickCommentsChoices?.toMutableMap() ?: mutableMapOf()
        val request = SavePhysicalExamCardRequest.Builder()
            .quickComments(quickComments)
            .examPerformed(examPerformed)
            .comment(comment)
            .build()
        // Without a noteId no request is sent, the listener is not called and the timer is not
        // restarted here.
        noteId?.let {
            saveCardUseCase.requestValues = SaveCardUseCase.SaveCardParams(
                noteID = it,
                request = request
            )
            saveNoteCard(listener)
        }
    }

    companion object {
        private val TAG =
            PhysicalExamCardPresenter::class.java.name
        private const val ERROR = "network_error"
        /**
         * These endpoint strings key both the request queue and the retry dispatch, so each must
         * match between the error handlers and retryRequest.
         */
        private const val ENDPOINT_CREATE = "cards/physical-exam/note-card"
        private const val ENDPOINT_RESUME = "cards/physical-exam/note-card/{noteID}"
        private const val ENDPOINT_SAVE = "cards/physical-exam/note-card/{noteID}/save"
    }

    /**
     * Replays the call for the failed endpoint using the requestValues already stored in its use
     * case; a save retry passes no listener, so its success restarts the timer, and any other
     * endpoint value is ignored.
     */
    override fun retryRequest(lastEndpoint: String?) {
        when (lastEndpoint) {
            ENDPOINT_CREATE -> createNoteCard()
            ENDPOINT_SAVE -> saveNoteCard(null)
            ENDPOINT_RESUME -> resumeNoteCard()
        }
    }

    /**
     * Autosave path: saves the view's current values with no listener, and saveCard skips the
     * request when nothing changed.
     */
    override fun onTimeout() {
        viewRef?.get()?.let {
            saveCard(
                it.comment,
                it.examPerformedChoices,
                it.quickCommentsChoices,
                null
            )
        }
    }
}
