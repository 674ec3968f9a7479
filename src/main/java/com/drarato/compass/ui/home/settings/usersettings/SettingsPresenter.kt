/*
 * Drives the user settings screen: it loads the settings as a PrescriptionResponse, titles the
 * view from it, records toggle events for analytics, and saves changed multi-selection values as
 * note requests. Loading and saving follow the same pattern: stop when checkNetwork returns true,
 * drop the previous call of the same kind, subscribe through the shared observableTransformer, and
 * track the call in the request queue under a fixed name. retryRequest sends only the save name
 * back into saveUserSettings. The fingerprint toggle writes a status through FingerprintHelper,
 * and refresh reads it back together with the enrolled-fingerprint check to decide whether the
 * save button shows.
 */
package com.drarato.compass.ui.home.settings.usersettings

import android.content.Context
import androidx.collection.SparseArrayCompat
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.SubmitNoteRequest
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.network.response.prescription.PrescriptionResponse
import com.drarato.compass.network.response.usersetting.SaveUserSettingResponse
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper
import com.drarato.compass.ui.custom.fingerprint.FingerprintPresenter
import com.drarato.compass.ui.home.settings.contract.SettingsView
import com.drarato.compass.ui.home.settings.service.GetSettingsService
import com.drarato.compass.ui.home.settings.service.SaveUserSettingService
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Presenter for the user settings screen. The request names given to addToRequestQueue, removeFromRequestQueue and
 * handleError are the same strings that retryRequest compares against.
 */
class SettingsPresenter(private val view: SettingsView,
                        context: Context?,
                        cache: PageTracker?,
                        private val settingsUseCase: GetSettingsService,
                        private val saveUserSettingUseCase: SaveUserSettingService,
                        schedulers: SchedulerTransformers?,
                        private val appCache: AppSession) : RequestPresenter(context, cache, schedulers),
        com.drarato.compass.ui.home.settings.contract.SettingsPresenter {
    /**
     * Built in init from the constructor context; only updateBiometricToggle uses it, to check for
     * enrolled fingerprints.
     */
    private val biometricManager: FingerprintPresenter

    /**
     * Handle of the latest settings load, kept so the next load can remove it from disposables
     * before replacing it.
     */
    private var settingsDisposable: Disposable? = null
    /**
     * Handle of the latest save call, replaced the same way on each save.
     */
    private var saveDisposable: Disposable? = null
    /**
     * Last loaded settings, null until a load succeeds; getPrescription and
     * setTitleFromPrescription read it.
     */
    private var prescription: PrescriptionResponse? = null

    init {
        // When schedulers is null the safe call leaves observableTransformer null.
        observableTransformer = schedulers?.applyObservableSchedulers<Any>()
        this.biometricManager = FingerprintPresenter.newInstance(context)
    }

    override fun refresh() {
        updateBiometricToggle()
    }

    /**
     * The settings load reports errors under "usersetting/usersettings", which is not matched
     * here, so only a failed save is retried and any other name does nothing.
     */
    override fun retryRequest(apiEndPoint: String) {
        if ("usersetting/save" == apiEndPoint) {
            saveUserSettings()
        }
    }

    /**
     * Only logs an analytics toggle event with the sanitized name and "on" or "off"; no request is
     * sent.
     */
    override fun saveSettingValue(name: String?, value: Boolean) {
        val analytics = AnalyticsTracker.instance
        analytics.logEventWithState("settings", "dashboard", "toggle",
                analytics.sanitizeName(name), if (value) "on" else "off")
    }

    override fun onFingerprintToggled(on: Boolean) {
        // status 2 turns biometric login on, 3 turns it off
        if (on)
            FingerprintHelper.updateStatus(2)
        else
            FingerprintHelper.updateStatus(3)
        // The save button's visibility follows the new toggle state.
        view.showSaveButton(on)
        AnalyticsTracker.instance.logEventWithState("settings", "dashboard", "toggle",
                "enable_biometric_login", if (on) "on" else "off")
    }

    /**
     * Builds one note for the changed child, with the selection as the string "true" or "false"
     * and the current timestamp, then saves it at once.
     */
    override fun onMultiSelectionChanged(child: Child, documentId: Int, isSelected: Boolean) {
        val notes = SparseArrayCompat<SubmitNoteRequest>()
        val submit = SubmitNoteRequest.Builder()
                .sectionID(child?.sectionID)
                .value(if (isSelected) "true" else "false")
                .valueDate(DateUtils.getIsoTimestamp())
                .documentDetailID(child?.getNotNullDocumentDetailID())
                .modelRowID(child?.modelRowID)
                .documentID(documentId).build()
        // Keyed by section id, or 0 when it is null; only this one note is added.
        notes.append(child?.sectionID ?: 0, submit)
        saveNotes(notes)
    }

    /**
     * The converted list becomes the save service's request values; if toList returns null, the
     * earlier requestValues stay and the save still runs with them.
     */
    private fun saveNotes(notes: SparseArrayCompat<SubmitNoteRequest>) {
        val notesList = AndroidUtils.toList(notes)
        notesList?.let {
            val param = SaveUserSettingService.SaveUserSettingParams(it)
            saveUserSettingUseCase.requestValues = param
        }
        saveUserSettings()
    }

    private fun saveUserSettings() {
        // When checkNetwork returns true nothing is queued and no progress is shown.
        if (checkNetwork(view)) {
            return
        }

        // The previous save is removed from disposables and its queue entry cleared, so only the
        // newest save is tracked under the name.
        saveDisposable?.let {
            disposables.remove(it)
            removeFromRequestQueue("usersetting/save")
        }

        // Progress shows and the name is queued at subscription; doOnTerminate hides progress
        // after both success and error.
        saveDisposable = saveUserSettingUseCase.createCall()
                .compose(observableTransformer)
                .doOnSubscribe {
                    view.showProgress()
                    addToRequestQueue("usersetting/save")
                }
                .doOnTerminate { view.hideProgress() }
                .subscribe({ response ->
                    removeFromRequestQueue("usersetting/save")
                    // The response is cast to SaveUserSettingResponse, and the view's showError is
                    // called whenever returnObject is non-null.
                    val returnObject = (response as SaveUserSettingResponse).returnObject
                    returnObject?.let {
                        view.showError()
                    }
                }, { throwable ->
                    if (throwable is RetrofitException) {
                        // Only a RetrofitException is logged and turned into a message; every
                        // throwable then goes to handleError under the save name, which
                        // retryRequest matches.
                        Logger.logException(TAG, throwable)
                        view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                    }
                    handleError("usersetting/save", throwable)
                })
        // Registered with the inherited disposables so it is handled along with the presenter's
        // other calls.
        disposables.add(saveDisposable!!)
    }

    private fun updateBiometricToggle() {
        // Example: status 2 but checkEnrolledFingerprints false gives false, so the save button is
        // hidden.
        val status = FingerprintHelper.getActiveStatus() == 2
        val hasFringerPrints = biometricManager.checkEnrolledFingerprints()
        val toggleSwitch = status && hasFringerPrints
        view.showSaveButton(toggleSwitch)
    }

    override fun getPrescription(): PrescriptionResponse? {
        return this.prescription
    }

    /**
     * Without the feature no request is made; the view's loading state is hidden instead.
     */
    fun refreshSettings() {
        if (isFeatureEnabled)
            loadUserSettings()
        else
            view.hideLoading()
    }

    /**
     * The title is the section name of the first child of the first section detail; nothing is set
     * while no settings are loaded.
     */
    fun setTitleFromPrescription() {
        val prescription = this.getPrescription()
        prescription?.let {
            val arrayList = prescription.returnObject?.sectionDetails?.get(0)?.children
            arrayList?.let { view.setTitle(arrayList[0].sectionName) }
        }
    }

    // the user settings are available only when permission 4 is granted
    val isFeatureEnabled: Boolean
        get(){
            // Reads the AppSession singleton, not the appCache constructor value; a null
            // permission list yields false.
            return AppSession.getInstance().locationPermissions?.contains(4) ?: false
        }

    /**
     * Same flow as saveUserSettings, but under the "usersetting/usersettings" queue name.
     */
    private fun loadUserSettings() {
        if (checkNetwork(view)) {
            return
        }
        settingsDisposable?.let {
            disposables.remove(it)
            removeFromRequestQueue("usersetting/usersettings")
        }

        settingsDisposable = settingsUseCase.createCall()
                .compose(observableTransformer)
                .doOnSubscribe {
                    view.showProgress()
                    addToRequestQueue("usersetting/usersettings")
                }
                .doOnTerminate {
                    view.hideProgress()
                }
                .subscribe({ settings ->
                    removeFromRequestQueue("usersetting/usersettings")
                    if (settings != null) {
                        // A non-null result is stored before the title is set, because
                        // setTitleFromPrescription reads it through getPrescription.
                        this.prescription = settings as PrescriptionResponse
                        setTitleFromPrescription()
                        view.showLoading()
                    }
                }, { throwable ->
                    if (throwable is RetrofitException) {
                        Logger.logException(TAG, throwable)
                        view.showErrorMessage(DataUtils.getErrorMessage(throwable))
                    }
                    // This name is not matched by retryRequest, so retrying a failed load does
                    // nothing.
                    handleError("usersetting/usersettings", throwable)
                })
        disposables.add(settingsDisposable!!)
    }

    companion object {
        /**
         * Class name used as the tag for Logger.logException.
         */
        private val TAG = SettingsPresenter::class.java.name
    }
}
