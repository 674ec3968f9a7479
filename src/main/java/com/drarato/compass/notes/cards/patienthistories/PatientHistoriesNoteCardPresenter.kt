/*
 * Drives one patient histories note card: it creates, loads, refreshes and saves the card through
 * four use cases, binds the results into a weakly held view, and saves automatically when the
 * inherited timer fires. Each request adds its endpoint string to the request queue on subscribe
 * and removes it on success, and retryRequest maps the same strings back to the run methods.
 * createCard or loadCard must set noteId before a refresh or a changed-form save sends anything.
 * savedForm holds the last form known to match the server, so a save with no changes is skipped.
 */
package com.drarato.compass.notes.cards.patienthistories

import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.CreateCardRequest
import com.drarato.compass.network.request.RefreshPatientHistoriesCardRequest
import com.drarato.compass.network.request.SavePatientHistoriesCardRequest
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.NoteCardTimeoutPresenter
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.ui.RequestPresenter
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.lang.ref.WeakReference

class PatientHistoriesNoteCardPresenter(
    private var view: WeakReference<PatientHistoriesView?>?,
    performanceTracker: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers,
    private val createCardUseCase: CreatePatientHistoriesCardUseCase,
    private val resumeCardUseCase: GetPatientHistoriesCardUseCase,
    private val saveCardUseCase: SavePatientHistoriesCard,
    private val refreshCardUseCase: RefreshPatientHistoriesCard
) : NoteCardTimeoutPresenter(performanceTracker, rxSchedulersUtils), RequestPresenter.Listener {

    /**
     * Set by createCard or loadCard; while it is null, refreshCard and changed-form saves send no
     * request.
     */
    private var noteId: Long? = null
    /**
     * The last card model received from a create, load or refresh.
     */
    private var card = PatientHistories()
    /**
     * Snapshot of the view's fields taken by the latest save attempt; runSaveCard copies it into
     * savedForm on success, and a retried save reuses it.
     */
    private var currentForm: PatientHistoriesSaveModel? = null
    /**
     * Compared with currentForm by equality to decide whether a save is needed; it stays
     * default-constructed until a create or load binds the view.
     */
    private var savedForm = PatientHistoriesSaveModel()
    /**
     * Invoked with this presenter after a refresh finishes, on success and also on error.
     */
    var onCardChanged: ((NoteCardTimeoutPresenter) -> Unit)? = null

    /**
     * For a RetrofitException the user sees the message DataUtils extracts from it; any other
     * error shows the fixed "network_error" text, and both cases are logged under TAG.
     */
    private fun showError(error: Throwable) {
        if (error is RetrofitException) {
            view?.get()?.showErrorMessage(DataUtils.getErrorMessage(error))
        } else {
            view?.get()?.showErrorMessage("network_error")
        }
        Logger.logFailure(TAG, error.toString())
    }

    /**
     * Reads the request values that createCard set. On success it binds the card and records the
     * view's fields as savedForm, so an untouched form is not saved again; the timer starts only
     * on success.
     */
    private fun runCreateCard() {
        disposables.add(
            createCardUseCase.execute().compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue("cards/patient-histories/note-card") }
                .subscribeBy(
                    onSuccess = {
                        removeFromRequestQueue("cards/patient-histories/note-card")
                        card = it.toCard()
                        view?.get()?.apply {
                            bindPatientHistories(card)
                            // Read back from the view after binding, so savedForm matches what the
                            // view actually shows rather than the raw card.
                            savedForm = PatientHistoriesSaveModel(
                                chiefComplaint,
                                primaryCauseOfRenalFailure,
                                presentIllnessHistoryComment,
                                familyHistoryComment,
                                socialHistoryComment,
                                medicalSurgicalHistoryComment
                            )
                        }
                        startTimer()
                    },
                    onError = {
                        showError(it)
                        handleError("cards/patient-histories/note-card", it)
                    }
                )
        )

    }

    /**
     * On success only the summary fields are rebound, and savedForm is left unchanged, so edits
     * already in the form still differ from the last saved state. onCardChanged fires before that
     * binding.
     */
    private fun runRefreshCard() {
        disposables.add(
            refreshCardUseCase.refreshCard()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue("cards/patient-histories/note-card/{noteID}/refresh") }
                .subscribeBy(
                    onSuccess = {
                        removeFromRequestQueue("cards/patient-histories/note-card/{noteID}/refresh")
                        card = it.toCard()
                        onCardChanged?.invoke(this)
                        view?.get()?.bindSummaryFields(card)
                        startTimer()
                    },
                    onError = {
                        onCardChanged?.invoke(this)
                        showError(it)
                        handleError("cards/patient-histories/note-card/{noteID}/refresh", it)
                    }
                )
        )

    }

    /**
     * A successful response that is null binds nothing and leaves the timer stopped.
     */
    private fun runLoadCard() {
        disposables.add(
            resumeCardUseCase.execute().compose(config.applySingleSchedulers())
                .doOnSubscribe {
                    addToRequestQueue(
                        "cards/patient-histories/note-card/{noteID}"
                    )
                }
                .subscribeBy(
                    onSuccess = {
                        removeFromRequestQueue("cards/patient-histories/note-card/{noteID}")
                        // Only bind the card when a response body is present
                        if (it != null) {
                            card = it.toCard()
                            view?.get()?.apply {
                                bindPatientHistories(card)
                                // As in create, the saved baseline is taken from the bound view.
                                savedForm = PatientHistoriesSaveModel(
                                    chiefComplaint,
                                    primaryCauseOfRenalFailure,
                                    presentIllnessHistoryComment,
                                    familyHistoryComment,
                                    socialHistoryComment,
                                    medicalSurgicalHistoryComment
                                )
                            }
                            startTimer()
                        }
                    },
                    onError = {
                        showError(it)
                        handleError("cards/patient-histories/note-card/{noteID}", it)
                    }
                )
        )

    }

    /**
     * The request values must be assigned before runCreateCard, which reads them when execute
     * runs; retryRequest later reuses the same values.
     */
    fun createCard(cardParams: NoteCardParams) {
        noteId = cardParams.noteId
        val request = CreateCardRequest.Builder()
            .patientMasterId(cardParams.patientMasterId)
            .episodeOfCareId(cardParams.episodeOfCareId)
            .documentViewTypeId(cardParams.documentViewTypeId)
            .modalityTypeId(cardParams.modalityTypeId)
            .version(cardParams.version)
            .locationMasterId(cardParams.locationMasterId)
            .noteId(cardParams.noteId)
            .build()
        createCardUseCase.requestValues = CreatePatientHistoriesCardUseCase.CreateCardValues(request)
        runCreateCard()
    }

    /**
     * Stops the autosave timer first; the save path restarts it unless the save succeeds with a
     * listener given.
     */
    fun saveCard(saveListener: ToggleListener?) {
        cancelTimer()
        saveCardWithCallback(saveListener)
    }

    /**
     * Only patient, episode and modality ids plus visitDate go into the refresh request; the note
     * id travels separately in RefreshValues.
     */
    fun refreshCard(patientHistoryCardParams: NoteCardParams, visitDate: String) {
        val request = RefreshPatientHistoriesCardRequest.Builder()
            .patientMasterId(patientHistoryCardParams.patientMasterId)
            .episodeOfCareId(patientHistoryCardParams.episodeOfCareId)
            .modalityTypeId(patientHistoryCardParams.modalityTypeId)
            .visitDate(visitDate)
            .build()
        noteId?.let {
            refreshCardUseCase.requestValues = RefreshPatientHistoriesCard.RefreshValues(it, request)
            runRefreshCard()
        }

    }

    /**
     * Remembers noteId for later refresh and save calls before loading.
     */
    fun loadCard(noteId: Long) {
        this.noteId = noteId
        resumeCardUseCase.requestValues = GetPatientHistoriesCardUseCase.GetCardValues(noteId)
        runLoadCard()
    }

    /**
     * Serves explicit saves with a listener and timeout autosaves with a null listener.
     */
    fun saveCardWithCallback(saveListener: ToggleListener?) {
        // When the view has already been released, nothing is saved.
        currentForm = view?.get()?.run {
            PatientHistoriesSaveModel(
                chiefComplaint,
                primaryCauseOfRenalFailure,
                presentIllnessHistoryComment,
                familyHistoryComment,
                socialHistoryComment,
                medicalSurgicalHistoryComment
            )
        } ?: return
        // Only send a save request when the form differs from the last saved state
        if (currentForm != savedForm) {
            // Every field is sent from the snapshot, not only the ones that changed.
            val saveCardRequest = SavePatientHistoriesCardRequest.Builder()
                .chiefComplaint(currentForm?.chiefComplaint)
                .familyHistoryComment(currentForm?.familyHistoryComment)
                .medicalSurgicalHistoryComment(currentForm?.medicalSurgicalHistoryComment)
                .presentIllnessHistoryComment(currentForm?.presentIllnessHistoryComment)
                .primaryCauseOfRenalFailure(currentForm?.primaryCauseOfRenalFailure)
                .socialHistoryComment(currentForm?.socialHistoryComment)
                .build()
            // Without a noteId a changed form is dropped: no request is sent, the listener is not
            // called and the timer is not restarted.
            noteId?.let {
                saveCardUseCase.requestValues = SavePatientHistoriesCard.SaveValues(it, saveCardRequest)
                runSaveCard(saveListener)
            }
        } else {
            // With nothing to send, the save counts as successful and autosave resumes.
            saveListener?.onChanged(true)
            startTimer()
        }
    }

    /**
     * savedForm moves to currentForm only when the server returns returnObject true; any other
     * value leaves it unchanged, so the same edits are sent again next time. On error the listener
     * receives false and the timer restarts in every case.
     */
    private fun runSaveCard(saveListener: ToggleListener?) {
        disposables.add(
            saveCardUseCase.saveCard()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue("cards/patient-histories/note-card/{noteID}/save") }
                .subscribeBy(
                    onSuccess = {
                        removeFromRequestQueue("cards/patient-histories/note-card/{noteID}/save")
                        if (it.returnObject == true) {
                            savedForm = PatientHistoriesSaveModel(
                                currentForm?.chiefComplaint,
                                currentForm?.primaryCauseOfRenalFailure,
                                currentForm?.presentIllnessHistoryComment,
                                currentForm?.familyHistoryComment,
                                currentForm?.socialHistoryComment,
                                currentForm?.medicalSurgicalHistoryComment
                            )
                        }
                        if (saveListener != null) {
                            // When a listener is given, success is reported to it and the timer
                            // stays stopped; without one (an autosave or a retry), the timer
                            // restarts.
                            saveListener.onChanged(true)
                        } else {
                            startTimer()
                        }
                    },
                    onError = {
                        showError(it)
                        handleError("cards/patient-histories/note-card/{noteID}/save", it)
                        saveListener?.onChanged(false)
                        startTimer()
                    }
                )
        )
    }

    // Re-runs the request that belongs to the given endpoint
    override fun retryRequest(endpoint: String?) {
        // Uses the same endpoint strings as the request queue. Retries reuse the use cases'
        // existing request values, a retried save passes no listener, and a null or unknown
        // endpoint does nothing.
        when (endpoint) {
            "cards/patient-histories/note-card/{noteID}/save" -> runSaveCard(null)
            "cards/patient-histories/note-card/{noteID}/refresh" -> runRefreshCard()
            "cards/patient-histories/note-card/{noteID}" -> runLoadCard()
            "cards/patient-histories/note-card" -> runCreateCard()
        }
    }

    /**
     * Autosave saves the current view state with no listener, so a successful save restarts the
     * timer.
     */
    override fun onTimeout() {
        saveCardWithCallback(null)
    }

    companion object {
        /**
         * The tag used when logging failures, which is the class's fully qualified name.
         */
        private val TAG = PatientHistoriesNoteCardPresenter::class.java.name
    }
}
