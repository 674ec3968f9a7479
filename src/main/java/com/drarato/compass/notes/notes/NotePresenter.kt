/*
 * Drives the note screen: openNote records the patient and schedule, fills the header, then either
 * fetches an existing note, revises a voided one or creates a new one. Each of these, and discard
 * and sign, stores request values on its use case and subscribes with RxJava, registering a
 * request key so retryRequest can rerun it by that key. Create, fetch and revise responses update
 * noteId and noteVersion and hand card items to the view. Card presenters are tracked while
 * pending, and editing is unlocked once the last one is removed; the report methods count card
 * outcomes to decide when to refresh, save or sign.
 */
package com.drarato.compass.notes.notes

import android.text.TextUtils
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.RetrofitException
import com.drarato.compass.network.request.CreateNoteRequest
import com.drarato.compass.network.request.ReviseVoidNoteRequest
import com.drarato.compass.network.request.SignNoteRequest
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.notes.cards.NoteCardTimeoutPresenter
import com.drarato.compass.notes.notes.operations.CreateNote
import com.drarato.compass.notes.notes.operations.DiscardNote
import com.drarato.compass.notes.notes.operations.GetNote
import com.drarato.compass.notes.notes.operations.ReviseNote
import com.drarato.compass.notes.notes.operations.SignNote
import com.drarato.compass.ui.RequestPresenter
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.DataUtils
import com.drarato.compass.util.resources.StringProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers

class NotePresenter(
  private val view: NotesListView,
  private val stringResourceProvider: StringProvider,
  pageTracker: PageTracker?,
  rxSchedulersUtils: SchedulerTransformers,
  private val noteCreateUseCase: CreateNote,
  private val noteDiscardUseCase: DiscardNote,
  private val noteGetUseCase: GetNote,
  private val noteSignUseCase: SignNote,
  private val noteReviseUseCase: ReviseNote
) : RequestPresenter(pageTracker, rxSchedulersUtils), NoteView {
  /**
   * Set by openNote and read by the header formatters and getGender; while null, the name, details
   * and gender are all empty strings.
   */
  private var patientItem: ListItem? = null
  private var dialysisSchedule: DialysisScheduleReturnObject? = null
  /**
   * Taken from openNote in the edit and void paths and overwritten by each successful create,
   * fetch or revise response; discard and the sign path read it.
   */
  private var noteId: Long? = null
  private var noteVersion: String? = null
  /**
   * successCount and completedCount are shared by reportRefreshResult, reportSaveResult and
   * reportSignResult. They are reset only by resetCardCounts, so each round of card reports must
   * start after a reset or the counts carry over.
   */
  private var successCount: Int = 0
  private var completedCount: Int = 0
  private var episodeOfCareId: String? = null
  /**
   * Card presenters still pending; filled by addPendingCard and drained by cardRemovedListener.
   */
  private val cards: MutableList<NoteCardTimeoutPresenter> = mutableListOf()
  /**
   * Handed out through getCardDoneListener. Removing an unknown presenter is ignored, but the
   * empty check still runs, so a call while the list is already empty re-enables editing, saving
   * and HP card refresh again.
   */
  private val cardRemovedListener: (NoteCardTimeoutPresenter) -> Unit = { cardPresenter ->
    if (cards.contains(cardPresenter)) {
      cards.remove(cardPresenter)
    }
    if (cards.isEmpty()) {
      view.setEditable(true)
      view.setSaveEnabled(true)
      view.enableHpCardRefresh()
    }
  }
  override fun getCardDoneListener(): (NoteCardTimeoutPresenter) -> Unit = cardRemovedListener

  override fun openNote(
    patientItem: ListItem?,
    dialysisSchedule: DialysisScheduleReturnObject?,
    isEdit: Boolean,
    patientMasterId: String?,
    modalityTypeId: Int,
    documentViewTypeId: Int,
    episodeOfCareId: String?,
    noteId: Long?,
    noteVersion: String?,
    isPatientVoid: Boolean,
    noteVersionReason: String?
  ) {
    this.patientItem = patientItem
    this.dialysisSchedule = dialysisSchedule
    this.episodeOfCareId = episodeOfCareId
    view.showPatientName(formatPatientName())
    view.loadPatientPhoto(getGender())
    showDialysisInfo(dialysisSchedule)
    // Three paths: edit fetches the note, a voided patient note is revised with the given reason,
    // and anything else creates a new note. In the first two a null noteId is stored but no
    // request is sent.
    if (isEdit) {
      this.noteId = noteId
      noteId?.let {
        fetchNoteById(it)
      }
    } else {
      if (isPatientVoid) {
        this.noteId = noteId
        noteId?.let {
          reviseVoidNote(it, noteVersionReason)
        }
      } else {
        submitCreateNote(patientMasterId, documentViewTypeId, episodeOfCareId, modalityTypeId)
      }
    }
  }

  override fun addPendingCard(cardPresenter: NoteCardTimeoutPresenter) {
    cards.add(cardPresenter)
  }

  override fun discardCurrentNote() {
    // Discard the current note, if one exists.
    this.noteId?.let {
      discardNoteById(it)
    }
  }

  /**
   * Example with total = 3, two successes and one failure. After the third report completed = 3
   * and success = 2, so the error branch runs and editing is restored. With three successes
   * refreshHistoriesAndHpCards runs instead.
   */
  override fun reportRefreshResult(total: Int, isSuccess: Boolean, visitDate: String) {
    if (isSuccess) {
      successCount++
    }
    // completedCount counts every report and successCount only successes; the comparison with
    // total runs on each call, so the success branch fires on the report that brings successes up
    // to total.
    completedCount++
    if (successCount == total) {
      view.refreshHistoriesAndHpCards(visitDate)
    } else {
      // The error path needs all reports in and at least one failure; until then a report changes
      // only the counts.
      if (completedCount == total && successCount < completedCount) {
        view.setEditable(true)
        view.setSaveEnabled(true)
        view.enableHpCardRefresh()
        view.showErrorMessage(stringResourceProvider.getString(R.string.refresh_error))
      }
    }
  }

  /**
   * Same counting as reportRefreshResult, but full success saves the visit date instead of
   * refreshing.
   */
  override fun reportSaveResult(total: Int, isSuccess: Boolean, visitDate: String) {
    if (isSuccess) {
      successCount++
    }
    completedCount++
    if (successCount == total) {
      view.saveHistoriesVisitDate(visitDate)
    } else {
      if (completedCount == total && successCount < completedCount) {
        view.setEditable(true)
        view.setSaveEnabled(true)
        view.enableHpCardRefresh()
        view.showErrorMessage(stringResourceProvider.getString(R.string.refresh_error))
      }
    }
  }

  override fun resetCardCounts() {
    successCount = 0
    completedCount = 0
  }

  // Signs the note once every card has reported success.
  override fun reportSignResult(total: Int, isChecked: Boolean) {
    if (isChecked) {
      successCount++
    }
    completedCount++
    if (successCount == total) {
      signNoteById(noteId, episodeOfCareId)
    } else {
      // On a failed check this restores the summary and editing, but not saving or HP card
      // refresh.
      if (completedCount == total && successCount < completedCount) {
        view.showNoteSummary()
        view.setEditable(true)
        view.showErrorMessage(stringResourceProvider.getString(R.string.sign_note_failed_message))
      }
    }
  }

  fun setNoteId(noteId: Long?) {
    this.noteId = noteId
  }

  fun getNoteId(): Long? = noteId

  fun setNoteVersion(noteVersion: String?) {
    this.noteVersion = noteVersion
  }

  fun getNoteVersion(): String? = noteVersion

  private fun submitCreateNote(
    patientMasterId: String?,
    documentViewTypeId: Int,
    episodeOfCareId: String?,
    modalityTypeId: Int
  ) {
    // Integer.parseInt throws NumberFormatException on a null or non-numeric patientMasterId,
    // before any request values are set.
    val requestBody = CreateNoteRequest.Builder()
      .patientMasterId(Integer.parseInt(patientMasterId))
      .modalityTypeId(modalityTypeId)
      .documentViewTypeId(documentViewTypeId.toLong())
      .episodeOfCareId(episodeOfCareId)
      .build()
    // The values stay on the use case after createNote subscribes, so retryRequest("notes")
    // resends the same body.
    noteCreateUseCase.requestValues = CreateNote.CreateNoteValues(requestBody)
    createNote()
  }

  /**
   * The reason may be null; it is passed to the builder as given.
   */
  private fun reviseVoidNote(noteId: Long, noteVersionReason: String?) {
    val requestBody = ReviseVoidNoteRequest.Builder()
      .reason(noteVersionReason)
      .build()
    val useCaseValues = ReviseNote.ReviseNoteValues(noteId, requestBody)
    noteReviseUseCase.requestValues = useCaseValues
    reviseNote()
  }

  private fun discardNoteById(noteId: Long) {
    noteDiscardUseCase.requestValues = DiscardNote.DiscardNoteValues(noteId)
    discardNote()
  }

  private fun fetchNoteById(noteId: Long) {
    noteGetUseCase.requestValues = GetNote.GetNoteValues(noteId)
    fetchNote()
  }

  override fun signNoteById(noteId: Long?, episodeOfCareId: String?) {
    // Editing is locked even when noteId is null, in which case no sign request is made.
    view.setEditable(false)
    val requestBody = SignNoteRequest.Builder()
      .episodeOfCareId(episodeOfCareId)
      .build()
    noteId?.let {
      noteSignUseCase.requestValues = SignNote.SignNoteValues(it, requestBody)
      signNote()
    }
  }

  private fun showDialysisInfo(dialysisSchedule: DialysisScheduleReturnObject?) {
    val patientDetails = formatPatientDetails()
    var label: String? = null
    var warning: String? = null
    // The label needs a non-zero modality type id, and the AKI warning also needs isAki to be
    // exactly true, so a null isAki counts as false. Example: id 0 with isAki true shows neither
    // label nor warning.
    if (dialysisSchedule != null) {
      if (dialysisSchedule.dialysisModalityTypeID != 0) {
        label = dialysisSchedule.dialysisModalityType
        if (java.lang.Boolean.TRUE == dialysisSchedule.isAki) {
          warning = stringResourceProvider.getString(R.string.aki_label)
        }
      }
    }
    view.showPatientDetails(patientDetails, label, warning)
  }

  private fun formatPatientDetails(): String {
    var patientDetails = ""
    run {
      // The result stays empty when patientItem, its date of birth or the parse is null. Example:
      // a birth date giving age 34 and gender "F" yields the formatted date followed by " (34y)
      // F"; an age of 0 drops the parenthesis.
      val parsedDate =
        patientItem?.dateOfBirth?.let {
          DateUtils.parseDate(it, DateUtils.DatePattern.ISO_LOCAL_DATE_TIME,)
        }
      if (patientItem != null && parsedDate != null) {
        val dateOfBirth = DateUtils.formatDate(parsedDate)
        val age = DateUtils.getAgeInYears(parsedDate)
        val detailsBuilder = StringBuilder(
        )
        detailsBuilder.append(dateOfBirth)
        if (age > 0) {
          detailsBuilder.append(" (")
          detailsBuilder.append(age)
          detailsBuilder.append("y)")
        }
        if (!TextUtils.isEmpty(patientItem?.displayedGender)) {
          detailsBuilder.append(" ")
          detailsBuilder.append(patientItem!!.displayedGender)
        }
        patientDetails = detailsBuilder.toString()
      }
    }
    return patientDetails
  }

  private fun formatPatientName(): String {
    var formattedName = ""
    if (patientItem != null) {
      // Gives "Last, First"; String.format writes a null name part as the text "null".
      formattedName = String.format("%s, %s", patientItem!!.lastName, patientItem!!.firstName,)
    }
    return formattedName
  }

  override fun getGender(): String {
    val result: String

    // Empty string when there is no patient or the patient has no gender.
    if (patientItem != null) {
      result = patientItem!!.gender ?: ""
    }
    else {
      result = ""
    }

    return result
  }

  private fun discardNote() {
    // Observes on the main thread and subscribes on io; doFinally drops the queue key after
    // success, error or disposal. Success closes the activity.
    disposables.add(
            noteDiscardUseCase.execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { addToRequestQueue("notes/{noteID}/discard") }
                    .subscribeOn(Schedulers.io())
                    .doFinally { removeFromRequestQueue("notes/{noteID}/discard") }
                    .subscribe(
                        { view.finishActivity() },
                        { throwable ->
                          if (throwable is RetrofitException) {
                            Logger.logException(TAG, throwable)
                            // Retrofit errors show a message derived by DataUtils; any other error
                            // shows the literal key "network_error".
                            view.showDiscardError(DataUtils.getErrorMessage(throwable))
                          } else {
                            Logger.logFailure(TAG, throwable.toString())
                            view.showDiscardError("network_error")
                          }
                        }
                    )
    )
  }

  private fun createNote() {
    disposables.add(
            noteCreateUseCase.execute()
                    .compose(config.applySingleSchedulers())
                    .doOnSubscribe {
                      view.showProgress()
                      addToRequestQueue("notes")
                    }
                    .doOnTerminate {
                      view.showNoteSummary()
                      removeFromRequestQueue("notes")
                    }
                    .subscribeBy(
                            onSuccess = { response ->
                              setNoteId(response.returnObject?.noteId)
                              setNoteVersion(response.returnObject?.version)
                              view.showCards(response.toCardItems(), getNoteVersion(), getNoteId()) },
                            onError = { error -> handleError(error) }
                    )
    )
  }

  /**
   * Every error is logged with logFailure, whatever its type, after the message is shown.
   */
  private fun handleError(throwable: Throwable?) {
    if (throwable is RetrofitException) {
      view.showErrorMessage(DataUtils.getErrorMessage(throwable))
    } else {
      view.showErrorMessage("network_error")
    }
    Logger.logFailure(TAG, throwable.toString())
  }

  /**
   * Same flow as createNote, under the key "notes/{noteID}/revise", reading the values set by
   * reviseVoidNote.
   */
  private fun reviseNote() {
    disposables.add(
            noteReviseUseCase.execute()
                    .compose(config.applySingleSchedulers())
                    .doOnSubscribe {
                      view.showProgress()
                      addToRequestQueue("notes/{noteID}/revise")
                    }
                    .doOnTerminate {
                      view.showNoteSummary()
                      removeFromRequestQueue("notes/{noteID}/revise")
                    }
                    .subscribeBy(
                            onSuccess = { response ->
                              setNoteId(response.returnObject?.noteId)
                              setNoteVersion(response.returnObject?.version)
                              view.showCards(response.toCardItems(), getNoteVersion(), getNoteId())
                            },
                            onError = { error -> handleError(error) }
                    )
    )
  }

  /**
   * Keys match those passed to addToRequestQueue; any other key, including null, does nothing.
   * Each rerun reuses the request values already on its use case.
   */
  override fun retryRequest(key: String?) {
    when (key) {
      "notes" -> createNote()

      "notes/{noteID}" -> fetchNote()

      "notes/{noteID}/discard" -> discardNote()

      "notes/{noteID}/revise" -> reviseNote()
    }
  }

  /**
   * Same flow as createNote, under the key "notes/{noteID}", reading the values set by
   * fetchNoteById.
   */
  private fun fetchNote() {
    disposables.add(
            noteGetUseCase.execute()
                    .compose(config.applySingleSchedulers())
                    .doOnSubscribe {
                      view.showProgress()
                      addToRequestQueue("notes/{noteID}")
                    }
                    .doOnTerminate {
                      view.showNoteSummary()
                      removeFromRequestQueue("notes/{noteID}")
                    }
                    .subscribeBy(
                            onSuccess = { response ->
                              setNoteId(response.returnObject?.noteId)
                              setNoteVersion(response.returnObject?.version)
                              view.showCards(response.toCardItems(), getNoteVersion(), getNoteId()) },
                            onError = { error -> handleError(error) }
                    )
    )
  }

  /**
   * Uses the same threading and doFinally cleanup as discardNote, under the key
   * "notes/{noteID}/sign", and shows no progress when it subscribes.
   */
  private fun signNote() {
    disposables.add(
            noteSignUseCase.execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { addToRequestQueue("notes/{noteID}/sign") }
                    .subscribeOn(Schedulers.io())
                    .doFinally { removeFromRequestQueue("notes/{noteID}/sign") }
                    .subscribe(
                            {
                              // A successful sign finishes with RESULT_OK. A failure hides progress and
                              // re-enables editing and saving.
                              view.finishWithResultOk()
                            },
                            {
                              view.showNoteSummary()
                              view.setEditable(true)
                              view.setSaveEnabled(true)
                              view.showErrorMessage(stringResourceProvider.getString(R.string.sign_note_failed_message))
                            }
                    )
    )
  }

  companion object {
    /**
     * Fully qualified class name, used as the log tag.
     */
    private val TAG: String = NotePresenter::class.java.name
  }
}
