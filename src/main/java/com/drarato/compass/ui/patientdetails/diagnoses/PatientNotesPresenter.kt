/*
 * Fetches a patient's available note buttons for one episode of care and turns the response into a
 * single button type and two derived lists for the view. fetchPatientNotes stores the TCM flags
 * and request parameters, then loadAvailableNotes subscribes to the loader. On success,
 * updateButtonType runs first and updateNoteLists second, because both list setters switch on the
 * button type just chosen. Errors and retries are keyed by the endpoint template string. The
 * getters and find functions only read the state kept from the last non-empty response.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import com.drarato.compass.application.FeatureFlags
import com.drarato.compass.application.featureflags.FeatureFlag
import com.drarato.compass.application.featureflags.FeatureFlagHelper
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.notes.PatientNotesStatusResponse.NoteButtonsResponseReturnObject
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.PatientNoteButtonHelper
import com.drarato.compass.ui.patientdetails.contracts.RetryView
import com.drarato.compass.ui.patientdetails.requests.PatientNotesStatusLoader
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.kotlin.subscribeBy

class PatientNotesPresenter(
        context: Context?,
        private val view: RetryView,
        pageTracker: PageTracker?,
        private val patientAvailableNotesStatusUseCase: PatientNotesStatusLoader,
        rxSchedulersUtils: SchedulerTransformers
) : RequestPresenter(context, pageTracker, rxSchedulersUtils), RequestPresenter.Listener {
    private var patientNoteButtonHelper = PatientNoteButtonHelper()
    /**
     * Holds the last non-empty notes list and stays null until one arrives; the find functions
     * search it.
     */
    private var notes: List<NoteButtonsResponseReturnObject>? = null
    /**
     * Starts empty and keeps its previous value when a response has no notes; it becomes null in
     * CREATE when the first note has no modality.
     */
    private var filteredNotes: List<NoteButtonsResponseReturnObject>? = ArrayList()
    private var buttonNotes: List<NoteButtonsResponseReturnObject> = ArrayList()
    /**
     * Stays null until a non-empty response arrives, and then it is never cleared.
     */
    private var buttonType: NoteButtonType? = null
    /**
     * Both flags are written by fetchPatientNotes before the request and read only when the
     * response arrives.
     */
    private var isTcm: Boolean? = false
    private var tcmEligible: Boolean? = false

    /**
     * Read once at construction, so a flag change later does not affect this presenter.
     */
    private var tcmCareAlertEnabled =
        FeatureFlags.isFeatureEnabled(FeatureFlag.POST_HOSPITALIZATION_TCM_CARE_ALERT.key)

    /**
     * Example: action notes of types 40 and 50 plus a non-action type 112 gives two action notes
     * and a 112 present, so only the 40 and 50 notes are dropped. A single action note is always
     * dropped.
     */
    private fun filterActionNotes(noteButtons: List<NoteButtonsResponseReturnObject>): List<NoteButtonsResponseReturnObject> {
        // List of action notes
        val actionNotes = noteButtons.filter { it.action == 2 }

        // With more than one action note and one of type 112, exclude every action note except type 112
        return if (actionNotes.size > 1 && noteButtons.any { it.documentViewTypeId == 112 }) {
            noteButtons.filter { !(it.action == 2 && it.documentViewTypeId != 112) }
            // Otherwise exclude all action notes
        } else {
            noteButtons.filter { it.action != 2 }
        }
    }

    private fun loadAvailableNotes() {
        // The same endpoint template string is used for queueing, dequeueing, handleError and
        // retryRequest, so all uses must match exactly.
        disposables.add(patientAvailableNotesStatusUseCase.createRequest()
                .compose(config.applySingleSchedulers())
                .doOnSubscribe { addToRequestQueue("notes/patient/{patientMasterID}/available-notes/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}") }
                .subscribeBy(
                        onError = {
                            if (it is RetrofitException) {
                                // Only RetrofitException errors are logged and shown to the view;
                                // every error still reaches handleError.
                                Logger.logException(TAG, it)
                                view.showErrorMessage(DataUtils.getErrorMessage(it))
                            }
                            handleError("notes/patient/{patientMasterID}/available-notes/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}", it)
                        },
                        onSuccess = { response ->
                            removeFromRequestQueue("notes/patient/{patientMasterID}/available-notes/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}")
                            if (response != null) {
                                updateButtonType(response.returnObject?.notes)
                                updateNoteLists(response.returnObject?.notes)
                                // Called for any non-null response, even when its notes list is
                                // empty and no state changed.
                                view.showRetry()
                            }
                        }))
    }

    private fun updateNoteLists(returnObject: List<NoteButtonsResponseReturnObject>?) {
        // A null or empty list leaves the previous filtered and button lists in place.
        if (returnObject.isNullOrEmpty()) return
        setFilteredNotes(returnObject)
        setButtonNotes(returnObject)
    }

    // TCM Care_Alert implementation
    private fun updateButtonType(notes: List<NoteButtonsResponseReturnObject>?) {
        if (notes.isNullOrEmpty()) return
        this.notes = notes
        // Branches are checked in order. CREATE_TCM applies only when the helper finds no TCM
        // action-two note, the patient is eligible and the flag is on; otherwise TCM eligibility
        // plays no part.
        buttonType = when {
            (!patientNoteButtonHelper.hasTcmActionTwo(notes) && (tcmEligible == true)) && tcmCareAlertEnabled -> NoteButtonType.CREATE_TCM
            patientNoteButtonHelper.hasNoActionOne(notes) -> NoteButtonType.CREATE
            patientNoteButtonHelper.hasTcmActionTwo(notes) -> NoteButtonType.RESUME_TCM
            else -> NoteButtonType.RESUME_OTHER
        }
    }

    // TCM Care_Alert implementation
    private fun setFilteredNotes(list: List<NoteButtonsResponseReturnObject>) {
        when (buttonType) {
            NoteButtonType.RESUME_TCM -> {
                filteredNotes = list.filter { it.documentViewTypeId != 102 }
            }
            NoteButtonType.RESUME_OTHER -> {
                filteredNotes = filterActionNotes(list)
            }
            NoteButtonType.CREATE -> {
                // first() cannot fail here because updateNoteLists returns early on an empty list;
                // only the first note's modality decides the filter.
                val modalityTypeId = list.first().modalityTypeId
                filteredNotes = modalityTypeId?.let {
                    // Example with isTcm: types [102, 110, 40] drop 110, giving [102, 40], while
                    // [102, 40] keeps only [102]. Without TCM, an unrecognised modality yields an
                    // empty list.
                    when {
                        isTcm == true -> {
                            // Without a type 110 note only type 102 notes are offered
                            if (list.any { it.documentViewTypeId == 110 })
                                list.filter { it.documentViewTypeId != 110 }
                            else
                                list.filter { it.documentViewTypeId == 102 }
                        }
                        FeatureFlagHelper.isInCentreHemodialysis(modalityTypeId) -> {
                            list.filter {
                                it.documentViewTypeId != 40 && it.documentViewTypeId != 37
                            }
                        }
                        FeatureFlagHelper.isHomeHemodialysis(modalityTypeId) -> {
                            list.filter { it.documentViewTypeId != 83 }
                        }
                        FeatureFlagHelper.isPeritonealDialysis(modalityTypeId) -> {
                            list.filter { it.documentViewTypeId != 84 }
                        }
                        else -> arrayListOf()
                    }
                }
            }
            // TCM Care_Alert implementation
            NoteButtonType.CREATE_TCM -> {
                filteredNotes = list.filter { it.documentViewTypeId != 102 }
            }
            else -> filteredNotes = arrayListOf()
        }
    }

    // TCM Care_Alert implementation
    private fun setButtonNotes(list: List<NoteButtonsResponseReturnObject>) {
        // Chosen from the same buttonType as filteredNotes, so together the two lists split the
        // response by the button's purpose.
        buttonNotes = when (buttonType) {
            NoteButtonType.RESUME_TCM -> {
                list.filter { it.documentViewTypeId == 102 }
            }
            NoteButtonType.RESUME_OTHER -> {
                list.filter { it.action == 2 }
            }
            NoteButtonType.CREATE -> {
                // With isTcm, type 110 notes stay on the button; otherwise both 102 and 110 are
                // removed.
                if (isTcm == true) {
                    list.filter { it.documentViewTypeId != 102 }
                } else {
                    list.filter { it.documentViewTypeId != 102 && it.documentViewTypeId != 110 }
                }
            }
            // TCM Care_Alert implementation
            NoteButtonType.CREATE_TCM -> {
                list.filter { it.documentViewTypeId == 102 }
            }
            else -> arrayListOf()
        }
    }

    fun fetchPatientNotes(patientMasterID: String, modalityTypeId: String, episodeOfCareID: String?, isTCM: Boolean?, eligibleForTCM: Boolean?) {
        // When checkNetwork returns true, nothing is stored and no request is made.
        if(checkNetwork(view)) return
        isTcm = isTCM

        // TCM Care_Alert implementation
        tcmEligible = eligibleForTCM

        // Without an episode of care the TCM flags are still updated, but no request runs and the
        // earlier lists remain.
        if (episodeOfCareID != null) {
            patientAvailableNotesStatusUseCase.requestValues = PatientNotesStatusLoader.Params(patientMasterID, modalityTypeId, episodeOfCareID)
            loadAvailableNotes()
        }
    }

    fun getButtonNotes(): List<NoteButtonsResponseReturnObject> = buttonNotes

    fun getButtonType() = buttonType

    /**
     * Returns null only while notes is null; otherwise first() throws unless a type 102 note
     * exists, so call it only when one does.
     */
    fun findFirstOtherNote(): NoteButtonsResponseReturnObject? =
            notes?.first { it.documentViewTypeId == 102 }

    /**
     * Overrides the retry hook; only the available-notes endpoint string triggers a reload, and
     * any other string is ignored.
     */
    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            "notes/patient/{patientMasterID}/available-notes/episodeofcare/{episodeOfCareID}/modality/{modalityTypeID}" -> loadAvailableNotes()
        }
    }

    // TCM Care_Alert implementation
    fun findFirstTcmNote(): NoteButtonsResponseReturnObject? =
            notes?.first { it.documentViewTypeId == 112 }

    /**
     * Like the other find functions, it throws if notes is loaded but holds no note with action 2.
     */
    fun findFirstActionNote(): NoteButtonsResponseReturnObject? =
            notes?.first { it.action == 2 }

    fun getFilteredNotes() = filteredNotes

    companion object {
        private val TAG = PatientNotesPresenter::class.java.name
    }

    /**
     * Which button the view shows; it decides how setFilteredNotes and setButtonNotes split the
     * notes.
     */
    enum class NoteButtonType {
        CREATE,
        CREATE_TCM,
        RESUME_TCM,
        RESUME_OTHER
    }
}
