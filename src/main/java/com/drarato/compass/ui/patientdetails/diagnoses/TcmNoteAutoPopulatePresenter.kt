/*
 * Backs a TCM note screen. It reads a patient and episode of care from arguments, loads the
 * current dialysis schedule, and picks recent hospitalisations for auto-populating the note.
 * readArguments must run first, because the lateinit patient and episodeOfCare and the
 * episodeOfCareId gate every later call. Schedule loading runs submitScheduleRequest, loadSchedule
 * and onScheduleRequestStart, then either onScheduleLoaded or onScheduleError, and retryRequest
 * re-enters loadSchedule. filterRecentHospitalisations fills the shared recentHospitalisations
 * list, which buildAutoPopulateModels and onAutoPopulateSelected both read, so positions in the
 * models match indexes into that list.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import android.content.Context
import android.os.Bundle
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.response.hospitalisationlist.Diagnosis
import com.drarato.compass.network.response.hospitalisationlist.HospitalisationSummary
import com.drarato.compass.network.response.patientdetail.DialysisScheduleInfoResponse
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.patientdetails.contracts.HospitalisationView
import com.drarato.compass.ui.patientdetails.model.AutoPopulateModel
import com.drarato.compass.ui.patientdetails.requests.ScheduleInfoLoader
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.CrashlyticsLogger
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers

class TcmNoteAutoPopulatePresenter
    /**
     * Constructor for the TcmNoteAutoPopulatePresenter
     *
     * @param context
     * @param rxSchedulersUtils
     * @param config
     * @param appCache
     */(
    context: Context?,
    private val scheduleInfoUseCase: ScheduleInfoLoader,
    private val view: HospitalisationView?,
    config: PageTracker?,
    rxSchedulersUtils: SchedulerTransformers?,
    private val appCache: AppSession
) : RequestPresenter(context, config, rxSchedulersUtils), RequestPresenter.Listener {

    // Set only by readArguments; reading it before a successful call throws
    // UninitializedPropertyAccessException, as do getPatient, submitScheduleRequest and
    // onModalitySelected.
    private lateinit var patient: ListItem
    private lateinit var episodeOfCare: EpisodeOfCareFHIRId
    // Stays null until readArguments succeeds; a null or empty value makes submitScheduleRequest
    // and onModalitySelected do nothing, and getEpisodeOfCareId return an empty string.
    private var episodeOfCareId: String? = null
    private var scheduleReturnObject: DialysisScheduleReturnObject? = null
    // True after any non-null schedule response, even one without a returnObject, and reset to
    // false on every error.
    private var scheduleLoaded = false
    // Holds at most one position, because onModalitySelected clears it before adding. The getter
    // returns this live list, so changes made by callers show up here.
    private val selectedTypes: MutableList<Int> = mutableListOf()
    // Rebuilt on each filterRecentHospitalisations call; its order matches the models from
    // buildAutoPopulateModels, whose positions onAutoPopulateSelected later receives as indexes.
    private var recentHospitalisations: MutableList<HospitalisationSummary> = mutableListOf()


    init {
        // loadSchedule composes the schedule observable with this transformer, so it has to be
        // assigned before the first request is built.
        observableTransformer = this.config.applyObservableSchedulers<Any>()
    }

    /**
     * Generates schedule string from the schedule fields if they are 'true'.
     *
     * @param response Dialysis schedule response from API.
     */
    private fun formatSchedule(response: DialysisScheduleInfoResponse) {
        val returnObject = response.returnObject
        if (returnObject != null) {
            // Letters follow weekday order and each carries a trailing space. For example, Monday,
            // Wednesday and Thursday set gives "M W T ", and no day set gives an empty string.
            // Tuesday and Thursday both map to "T", and Saturday and Sunday both map to "S".
            returnObject.schedule = ((if (returnObject.isMonday) "M " else "")
                    + (if (returnObject.isTuesday) "T " else "")
                    + (if (returnObject.isWednesday) "W " else "")
                    + (if (returnObject.isThursday) "T " else "")
                    + (if (returnObject.isFriday) "F " else "")
                    + (if (returnObject.isSaturday) "S " else "")
                    + (if (returnObject.isSunday) "S " else ""))

        }
    }

    private fun getRecentHospitalisation(index: Int): HospitalisationSummary {
        // Throws IndexOutOfBoundsException when the index lies outside the current list, for
        // example any index after the list was filtered to empty.
        return recentHospitalisations[index]
    }

    /**
     * Creates dialysis schedule request.
     */
    private fun loadSchedule() {

        // Returns without a request when a view exists and checkNetwork(view) returns true; with
        // no view the request is always sent.
        if (view != null && checkNetwork(view)) {
            return
        }

        // The endpoint key must match the one used in addToRequestQueue, removeFromRequestQueue, handleError and
        // retryRequest so the tracked request is paired.
        disposables.add(
            scheduleInfoUseCase.loadScheduleInfo()
                .compose(observableTransformer)
                .doOnSubscribe({ disposable: Any -> onScheduleRequestStart(disposable) })
                .subscribe(
                    { response: Any? -> onScheduleLoaded(response) },
                    { error: Any? -> onScheduleError(error) })
        )
    }

    /**
     * Marks the schedule request as started.
     *
     * @param disposable
     */
    private fun onScheduleRequestStart(disposable: Any) {
        addToRequestQueue("dialysis/current/{patientID}/{episodeOfCareID}")
    }

    /**
     * Called when the dialysis schedule request is returned.
     * Formats the schedule and stores it locally.
     *
     * @param response
     */
    private fun onScheduleLoaded(response: Any?) {
        removeFromRequestQueue("dialysis/current/{patientID}/{episodeOfCareID}")
        if (response != null) {
            // The cast throws ClassCastException if the observable emits anything other than a
            // DialysisScheduleInfoResponse.
            val scheduleResponse = response as DialysisScheduleInfoResponse
            formatSchedule(scheduleResponse)
            scheduleLoaded = true
            // Only a non-null returnObject replaces the stored schedule, so an empty response
            // keeps the previous one and leaves the view untouched.
            if (scheduleResponse.returnObject != null) {
                scheduleReturnObject = scheduleResponse.returnObject
                view?.showNoHospitalisation()
                view?.showSaved()
            }
        }
    }

    /**
     * Called when the schedule load request completes with an error.
     * Notifies the user.
     *
     * @param error
     */
    private fun onScheduleError(error: Any?) {
        scheduleLoaded = false
        // Only Retrofit failures are logged and shown to the user; every error still reaches
        // handleError, so retry tracking works for all of them.
        if (error is RetrofitException) {
            Logger.logException(logTag, error)
            view?.showSaved()
            view?.showErrorMessage(DataUtils.getErrorMessage(error))
        }
        // The cast throws ClassCastException if the error is not a Throwable.
        handleError("dialysis/current/{patientID}/{episodeOfCareID}", error as Throwable)
    }

    /**
     * Submits the schedule request with the current patient and episode of care id.
     */
    fun submitScheduleRequest() {
        val episodeOfCareId = this.episodeOfCareId
        if (!episodeOfCareId.isNullOrEmpty()) {
            // The patient id is converted to a string; it must already be set by readArguments.
            val patientId = patient.id.toString()
            scheduleInfoUseCase.requestValues = ScheduleInfoLoader.ScheduleInfoParams(
                    patientId,
                    episodeOfCareId
                )
            loadSchedule()
        }
    }

    /**
     * Checks in the app cache to see if dialysis is permitted on current location.
     */
    fun isDialysisEnabled(): Boolean {
        // The result is false when the session holds no location permissions; otherwise it depends
        // on the cached list alone.
        val permissions = appCache.locationPermissions
        return if (permissions != null) permissions.contains(4) else false
    }

    fun getPatient(): ListItem {
        return patient
    }

    fun onModalitySelected(selectedPosition: Int) {
        val episodeOfCareId = this.episodeOfCareId
        if (!episodeOfCareId.isNullOrEmpty()) {
            // The schedule request starts before the patient details are shown; both use the same
            // episodeOfCareId read from the arguments.
            this.submitScheduleRequest()
            view?.showPatientDetails(
                patient.id.toString(),
                episodeOfCare.dialysisModalityTypeID.toString(),
                episodeOfCareId,
                episodeOfCare.isAki
            )
            // Any earlier selection is replaced, so the list holds only the latest position.
            selectedTypes.clear()
            selectedTypes.add(selectedPosition)
        }
    }

    fun getSelectedTypes(): MutableList<Int> {
        return selectedTypes
    }


    fun filterRecentHospitalisations(hospitalisationSummaries: MutableList<HospitalisationSummary>) {
        // Clearing first makes each call replace the previous result instead of appending to it.
        recentHospitalisations.clear()
        for (hospitalisationSummary in hospitalisationSummaries) {
            val admissionDates = hospitalisationSummary.admissionDates
            if (admissionDates != null) {
                // For example, "A - B" splits into "A " and "B", and milestones[1] is the text
                // after the first "- ". An entry without that separator yields one element and is
                // skipped.
                val milestones = admissionDates.split(Regex("- ")).toTypedArray()
                // keep stays whose end date lies at most 30 days back
                if (milestones.size > 1 && DateUtils.daysSince(milestones[1]) <= 30) {
                    recentHospitalisations.add(hospitalisationSummary)
                }
            }
        }
    }

    override fun retryRequest(apiEndPoint: String) {
        when (apiEndPoint) {
            "dialysis/current/{patientID}/{episodeOfCareID}" -> {
                loadSchedule()
            }
        }
    }

    fun onAutoPopulateSelected(selectedPosition: Int) {
        var autoPopulate: String
        // A value of -1 means no hospitalisation is chosen; any other value indexes
        // recentHospitalisations and must be in range.
        if (selectedPosition == -1) {
            view?.hideDetails()
            autoPopulate = "off"
        } else {
            view?.showHospitalisation(getRecentHospitalisation(selectedPosition))
            autoPopulate = "on"
        }
        // The same event is logged in both branches, with only the state value differing between
        // "on" and "off".
        AnalyticsTracker.instance.logEventWithState("tcm_note", "details", "button", "begin_tcm_note_autopopulate", autoPopulate)
    }

    fun saveNote(notePart: String?) {
        // The note text is stored through setClientId on the shared session object, not kept in
        // this presenter.
        appCache.setClientId(notePart)
    }

    fun getSchedule(): DialysisScheduleReturnObject? {
        return scheduleReturnObject
    }

    fun getEpisodeOfCare(): EpisodeOfCareFHIRId {
        return episodeOfCare;
    }

    fun getEpisodeOfCareId(): String {
        // Returns an empty string when readArguments has not set an id.
        return episodeOfCareId ?: ""
    }

    fun buildAutoPopulateModels(): List<AutoPopulateModel> {
        val autoPopulateModels = mutableListOf<AutoPopulateModel>()
        // An empty recentHospitalisations list yields an empty model list, one model per stay
        // otherwise.
        if (recentHospitalisations.isNotEmpty()) {
            for (hospitalisationSummary in recentHospitalisations) {
                // Diagnoses are joined with single spaces; a null or empty list gives an empty
                // string.
                val diagnoses = joinDiagnoses(hospitalisationSummary.diagnoses, " ")
                autoPopulateModels.add(
                    AutoPopulateModel(
                        hospitalisationSummary.admissionDates,
                        diagnoses
                    )
                )
            }
        }
        return autoPopulateModels
    }

    private fun joinDiagnoses(diagnoses: List<Diagnosis>?, separator: String): String {
        if (diagnoses != null && diagnoses.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            for (diagnosis in diagnoses) {
                stringBuilder.append(diagnosis.diagnosis)
                // indexOf finds the first equal element, so the separator decision uses that
                // element's position. For distinct items "A" and "B" the result is "A B", with no
                // trailing separator.
                if (diagnoses.indexOf(diagnosis) < diagnoses.size - 1) {
                    stringBuilder.append(separator)
                }
            }
            return stringBuilder.toString()
        }
        return ""
    }

    /**
     * Reads the patient and the episode of care from the given arguments.
     *
     * @param bundle
     */
    fun readArguments(bundle: Bundle) {
        try {
            // Each !! throws when an entry is missing, and the catch records the failure and
            // closes the view. Fields assigned before the failure keep their values: for example,
            // patient stays set when episode_of_care is missing, while episodeOfCareId stays null.
            patient = bundle.getParcelable<ListItem>("patient_object")!!
            this.episodeOfCare = bundle.getParcelable<EpisodeOfCareFHIRId>("episode_of_care")!!
            episodeOfCareId = this.episodeOfCare.episodeOfCareID!!
        } catch (ex: Exception) {
            CrashlyticsLogger.recordException(ex)
            Logger.logException(logTag, ex)
            view?.close()
        }
    }

    companion object {
        private val logTag = TcmNoteAutoPopulatePresenter::class.java.name
    }

}
