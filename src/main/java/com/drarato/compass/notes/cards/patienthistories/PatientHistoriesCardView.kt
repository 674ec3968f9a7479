/*
 * Shows the history card inside a note and hands its work to a presenter that is built when the
 * view is constructed. bindNoteCardParams stores the params and asks the presenter either to load
 * an existing note by id or to create a new card. The view callbacks bindPatientHistories and
 * bindSummaryFields fill the field views. Tapping one of the four comment rows records that row's
 * comment view and notifies the card-selected listener. The getters at the end expose current
 * values: the two text values come from the stored model, and the four comments are read live from
 * the rows.
 */
package com.drarato.compass.notes.cards.patienthistories

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.featureflags.FeatureFlag
import com.drarato.compass.application.FeatureFlags
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.notes.cards.BaseNoteCardView
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.commentrow.CommentRow
import com.drarato.compass.notes.cards.fields.label.LabelView
import com.drarato.compass.notes.notes.NoteActivity
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.util.SchedulerTransformers
import java.lang.ref.WeakReference

class PatientHistoriesCardView(context: Context, attrs: AttributeSet) :
    BaseNoteCardView(context, attrs), PatientHistoriesView {

    /**
     * Holds the model from the last bindPatientHistories call; until that call, the chiefComplaint
     * and primaryCauseOfRenalFailure getters return empty strings.
     */
    private var patientHistories: PatientHistories = PatientHistories()
    /**
     * Starts as empty params, so saveVisitDate always has something to pass; it is replaced only
     * when bindNoteCardParams receives non-null params.
     */
    private var noteCardParams: NoteCardParams = NoteCardParams()

    /**
     * Inside ApiEndpoints.run the endpoint getters are called as members, and
     * this@PatientHistoriesCardView is needed because a bare this there means ApiEndpoints; the
     * card is passed only as a weak reference.
     */
    var patientHistoriesPresenter: PatientHistoriesNoteCardPresenter? =
        ApiEndpoints.run {
            PatientHistoriesNoteCardPresenter(
                WeakReference(this@PatientHistoriesCardView),
                PageLoadTracker("H&P card"),
                SchedulerTransformers(),
                getPatientHistoriesCard(),
                getPatientHistoriesCardById(),
                requestHttpPatientHistoriesCardSave(),
                refreshPatientHistoriesCard()
            )
        }

    private val patientPresentedView = LabelView(context)
    private val chiefComplaintView = LabelView(context)
    private val primaryCauseView = LabelView(context)
    /**
     * Each comment row is created with a context wrapped in the R.style.Scrollbar theme.
     */
    private val presentIllnessView =
        CommentRow(ContextThemeWrapper(context, R.style.Scrollbar))
    private val familyHistoryView =
        CommentRow(ContextThemeWrapper(context, R.style.Scrollbar))
    private val socialHistoryView =
        CommentRow(ContextThemeWrapper(context, R.style.Scrollbar))
    private val medicalSurgicalHistoryView =
        CommentRow(ContextThemeWrapper(context, R.style.Scrollbar))

    /**
     * The card stays in its loading state until bindPatientHistories calls showCardContent;
     * hasMoreDetails is always set, but the icon appears only when the PATIENT_HISTORIES flag is
     * on.
     */
    init {
        setTitle(context.getString(R.string.patient_histories_card_title))
        showLoading()
        hasMoreDetails = true

        if (FeatureFlags.isFeatureEnabled(FeatureFlag.PATIENT_HISTORIES.key)) {
            showMoreDetailsIcon()
        }
    }

    /**
     * Does nothing unless the flag is on and an episode of care id is known. The context is cast
     * to NoteActivity, so hosting the card in any other context throws ClassCastException.
     */
    private fun openHistoriesNote() {
        if (FeatureFlags.isFeatureEnabled(FeatureFlag.PATIENT_HISTORIES.key)) {
            noteCardParams.episodeOfCareId?.let {
                openMoreDetails(
                    context as NoteActivity,
                    "Histories",
                    noteCardParams.patientMasterId.toString(),
                    it,
                    true
                )
            }
        }
    }
    /**
     * Each comment click handler first points currentCommentView at its own row's comment view and
     * then notifies the weakly held listener, so the listener can tell which comment was tapped;
     * if the listener is gone, nothing happens.
     */
    private fun onSocialHistoryCommentClicked(cardView: PatientHistoriesCardView, view: View) {
        cardView.currentCommentView = WeakReference(cardView.socialHistoryView.commentView)
        cardView.onCardSelected?.get()?.onCardSelected(cardView)
    }

    private fun onFamilyHistoryCommentClicked(cardView: PatientHistoriesCardView, view: View) {
        cardView.currentCommentView = WeakReference(cardView.familyHistoryView.commentView)
        cardView.onCardSelected?.get()?.onCardSelected(cardView)
    }

    private fun onMedicalSurgicalCommentClicked(cardView: PatientHistoriesCardView, view: View) {
        cardView.currentCommentView = WeakReference(cardView.medicalSurgicalHistoryView.commentView)
        cardView.onCardSelected?.get()?.onCardSelected(cardView)
    }

    private fun onPresentIllnessCommentClicked(cardView: PatientHistoriesCardView, view: View) {
        cardView.currentCommentView = WeakReference(cardView.presentIllnessView.commentView)
        cardView.onCardSelected?.get()?.onCardSelected(cardView)
    }

    /**
     * Stores the model, switches from loading to content, then adds seven views in display order:
     * a plain label, two title/value rows where a null value shows "-", and four comment rows.
     */
    override fun bindPatientHistories(patientHistories: PatientHistories) {
        this.patientHistories = patientHistories
        showCardContent()

        with(patientPresentedView) {
            setLabel(context.resources.getString(R.string.patient_histories_patient_presented_label))
            addContent(this)
        }
        with(chiefComplaintView) {
            setTitleAndValue(
                context.resources.getString(R.string.patient_histories_chief_complaint_label),
                patientHistories.chiefComplaint ?: "-"
            )
            addContent(this)
        }
        with(primaryCauseView) {
            setTitleAndValue(
                context.resources.getString(R.string.patient_histories_primary_cause_of_renal_failure_label),
                patientHistories.primaryCauseOfRenalFailure ?: "-"
            )
            addContent(this)
        }
        with(presentIllnessView) {
            setLabelAndComment(
                context.resources.getString(R.string.patient_histories_history_present_illness_label),
                patientHistories.presentIllnessHistoryComment
            )
            addContent(this)
        }
        with(familyHistoryView) {
            setLabelAndComment(
                context.resources.getString(R.string.patient_histories_family_history_label),
                patientHistories.familyHistoryComment
            )
            addContent(this)
        }
        with(socialHistoryView) {
            setLabelAndComment(
                context.resources.getString(R.string.patient_histories_social_history_label),
                patientHistories.socialHistoryComment
            )
            addContent(this)
        }
        with(medicalSurgicalHistoryView) {
            setLabelAndComment(
                context.resources.getString(R.string.patient_histories_past_medical_label),
                patientHistories.medicalSurgicalHistoryComment
            )
            addContent(this)
        }
        // Click listeners are set again on every bind; inside these lambdas, this is the card
        // because the with blocks have already closed.
        presentIllnessView.commentView.setOnClickListener { onPresentIllnessCommentClicked(this, it) }
        familyHistoryView.commentView.setOnClickListener { onFamilyHistoryCommentClicked(this, it) }
        socialHistoryView.commentView.setOnClickListener { onSocialHistoryCommentClicked(this, it) }
        medicalSurgicalHistoryView.commentView.setOnClickListener {
            onMedicalSurgicalCommentClicked(
                this, it
            )
        }
        // Runs at the end of every bind, so with the flag on and an episode id present, each bind
        // also opens the detail note.
        openHistoriesNote()
    }

    /**
     * Null params are ignored and no presenter call is made.
     */
    fun createCard(noteCardParams: NoteCardParams?) {
        noteCardParams?.let {
            patientHistoriesPresenter?.createCard(it)
        }
    }

    /**
     * Refreshes with the stored params, which are still the empty defaults if bindNoteCardParams
     * never received non-null params.
     */
    fun saveVisitDate(visitDate: String) {
        noteCardParams.let {
            patientHistoriesPresenter?.refreshCard(it, visitDate)
        }
    }

    /**
     * Null params keep the previously stored ones and fall through to createCard, which then does
     * nothing.
     */
    fun bindNoteCardParams(noteCardParams: NoteCardParams?) {
        noteCardParams?.let {
            this.noteCardParams = it
        }

        // Resume or revise loads the saved note; for example, isResume=false with isRevise=true
        // calls loadNoteById(noteId), and if noteId is null nothing is loaded, so the card stays
        // in loading.
        if (noteCardParams?.isResume == true || noteCardParams?.isRevise == true) {
            loadNoteById(noteCardParams.noteId)
        } else {
            createCard(noteCardParams)
        }
    }

    /**
     * Releases the presenter when the card leaves the window; the field keeps its reference, so
     * reattaching does not build a new presenter.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        patientHistoriesPresenter?.release()
    }

    private fun loadNoteById(noteId: Long?) {
        noteId?.let {
            patientHistoriesPresenter?.loadCard(it)
        }
    }

    /**
     * Does nothing; the loading state ends only when bindPatientHistories calls showCardContent.
     */
    override fun hideProgress() {

    }

    /**
     * Rewrites only the two summary rows' text, without storing the model or adding views, so the
     * chiefComplaint and primaryCauseOfRenalFailure getters still return values from the last
     * bindPatientHistories.
     */
    override fun bindSummaryFields(patientHistories: PatientHistories) {
        with(chiefComplaintView) {
            setTitleAndValue(
                context.resources.getString(R.string.patient_histories_chief_complaint_label),
                patientHistories.chiefComplaint ?: "-"
            )

        }
        with(primaryCauseView) {
            setTitleAndValue(
                context.resources.getString(R.string.patient_histories_primary_cause_of_renal_failure_label),
                patientHistories.primaryCauseOfRenalFailure ?: "-"
            )
        }
    }

    /**
     * Setting the completion handler triggers a save, and the handler is passed through to the
     * presenter; even a null handler still calls saveCard.
     */
    override fun setCompletionHandler(completionHandler: ToggleListener?) {
        patientHistoriesPresenter?.saveCard(completionHandler)
    }

    /**
     * Null model values come back here as empty strings, while the screen shows "-" for them.
     */
    override val chiefComplaint: String
        get() = patientHistories.chiefComplaint ?: ""

    override val primaryCauseOfRenalFailure: String
        get() = patientHistories.primaryCauseOfRenalFailure ?: ""

    /**
     * Comments are read from the rows' current text, so edits made in the comment views are
     * returned, not the bound model values.
     */
    override val presentIllnessHistoryComment: String
        get() = presentIllnessView.commentView.getComment()

    override val familyHistoryComment: String
        get() = familyHistoryView.commentView.getComment()

    override val socialHistoryComment: String
        get() = socialHistoryView.commentView.getComment()

    override val medicalSurgicalHistoryComment: String
        get() = medicalSurgicalHistoryView.commentView.getComment()
}
