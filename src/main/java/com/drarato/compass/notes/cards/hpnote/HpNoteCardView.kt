/*
 * Shows an H&P note card built from an HpNoteCardState and passes user actions outward.
 * updateCardParams starts an HpNoteCardPresenter, which holds this view only through a
 * WeakReference. It either binds new parameters or resumes an existing note. The card implements
 * HpNoteView: bindHpNote, updateHpNote and showRefreshing take state in, and the getters read the
 * current values back out. bindHpNote builds the rows, and updateHpNote later rewrites their
 * values in place. Date saves and refreshes leave through the two handler properties.
 */
package com.drarato.compass.notes.cards.hpnote

import android.content.Context
import android.util.AttributeSet
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.notes.cards.BaseNoteCardView
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.assessmentview.AssessmentPresenter
import com.drarato.compass.notes.cards.assessmentview.AssessmentView
import com.drarato.compass.notes.cards.clinicrow.ClinicVisitRow
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.cards.fields.label.LabelView
import com.drarato.compass.notes.cards.fields.label.RefreshLink
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.SchedulerTransformers
import java.lang.ref.WeakReference

class HpNoteCardView(context: Context, attrs: AttributeSet?) :
    BaseNoteCardView(context, attrs), HpNoteView, AssessmentPresenter.ChoiceListener {

    private var visitDateHeader: ClinicVisitRow = ClinicVisitRow(context) // visit date header
    private val remoteVisitView: AssessmentView = AssessmentView(context) //remote visit
    private val lastUpdatedView: LabelView = LabelView(context) //last updated
    /**
     * Stays null until bindHpNote gets a remote-visit sub group, so getRemoteVisitChoices returns
     * null before that.
     */
    private var choicePresenter: AssessmentPresenter? = null
    private val refreshButton: RefreshLink = RefreshLink(context)

    var saveVisitDateHandler: ((visitDate: String) -> Unit)? = null

    var refreshHandler: ((visitDate: String) -> Unit)? = null

    /**
     * The WeakReference keeps the presenter from holding the view strongly.
     */
    var hpNotePresenter: HpNoteCardPresenter? = HpNoteCardPresenter(
        WeakReference(this),
        PageLoadTracker("H&P note"),
        SchedulerTransformers(),
        ApiEndpoints.getHpNoteCard(),
        ApiEndpoints.getHpNoteCardById(),
        ApiEndpoints.saveHpNoteCard(),
        ApiEndpoints.refreshHpNoteCard()
    )
        set

    /**
     * The card shows loading until bindHpNote calls showCardContent.
     */
    init {
        setTitle(context.getString(R.string.hp_note_card_title))
        showLoading()
    }


    /**
     * No-op override.
     */
    override fun hideProgress() {

    }

    private fun openNote(noteId: Long?, isRevise: Boolean) {
        noteId?.let {
            hpNotePresenter?.resume(it, isRevise)
        }
    }

    private fun applyCardParams(noteCardParams: NoteCardParams?) {
        noteCardParams?.let {
            hpNotePresenter?.bind(it)
        }
    }


    /**
     * Rewrites location, date and last-updated on rows already added, without adding views or
     * changing listeners. A null lastUpdated shows an empty label.
     */
    override fun updateHpNote(hpNote: HpNoteCardState) {
        visitDateHeader.setLocation(hpNote.clinicLocation)

        visitDateHeader.setVisitDateValue(hpNote.visitDate, hpNote.revise)

        lastUpdatedView.setLabel(hpNote.lastUpdated ?: "")

    }

    /**
     * Adds the rows in this order: header, remote visit when present, last-updated label, and the
     * refresh link only when not revising.
     */
    override fun bindHpNote(hpNote: HpNoteCardState) {
        showCardContent()

        //add visit date and visit location
        addContent(visitDateHeader)

        visitDateHeader.setLocation(hpNote.clinicLocation)

        //set visit date
        visitDateHeader.setVisitDateValue(hpNote.visitDate, hpNote.revise)

        // The refresh link is deactivated first, so a date save also clears any refreshing state,
        // even when no handler is set.
        visitDateHeader.getVisitDateSelector().saveVisitDateHandler = { newVisitDate ->
            refreshButton.setActive(false)
            saveVisitDateHandler?.invoke(newVisitDate)
        }

        hpNote.remoteVisit?.let {

            choicePresenter = AssessmentPresenter(remoteVisitView)

            choicePresenter?.setGroup(it, false)

            choicePresenter?.setListener(this)

            addContent(remoteVisitView)
        }

        lastUpdatedView.setLabel(hpNote.lastUpdated ?: "")

        addContent(lastUpdatedView)

        // In revise mode no date click listener is set and no refresh link is added.
        if (!hpNote.revise) {

            // Selects the card before opening the picker seeded with clinicDate.
            visitDateHeader.getVisitDateSelector().setOnClickListener {
                onCardSelected?.get()?.onCardSelected(this@HpNoteCardView)
                visitDateHeader.getVisitDateSelector().showDatePicker(hpNote.clinicDate)
            }

            refreshButton.setOnClickListener {
                AnalyticsTracker.instance.logEvent(
                    "hp_note",
                    "notes",
                    "button",
                    "refresh_note"
                )
                refreshButton.setActive(false)
                // A null from reformatDate is sent as an empty string.
                refreshHandler?.invoke(
                    DateUtils.reformatDate(
                        getVisitDate(),
                        DateUtils.DatePattern.YEAR_MONTH_DATE
                    ) ?: ""
                )
                onCardSelected?.get()?.onCardSelected(this@HpNoteCardView)
            }

            addContent(refreshButton)
        }
    }

    override fun getVisitDate(): String? = visitDateHeader.getVisitDate()

    override fun getClinicLocation(): String? = visitDateHeader.getClinicLocation()

    override fun getLastUpdated(): String? = lastUpdatedView.labelText


    /**
     * Null params, or params that neither resume nor revise, go to bind. Null params end there,
     * because applyCardParams ignores null. Resume or revise params reopen the note, but only if
     * noteId is not null.
     */
    fun updateCardParams(noteCardParams: NoteCardParams?) {

        if (noteCardParams == null || (!noteCardParams.isResume && !noteCardParams.isRevise)) {
            applyCardParams(noteCardParams)
        } else {
            openNote(noteCardParams.noteId, noteCardParams.isRevise)
        }
    }

    /**
     * Both arguments are ignored; any choice just selects the card.
     */
    override fun onChoiceSelected(assessmentChoice: AssessmentChoice?, shouldSelectCard: Boolean) {
        onCardSelected?.get()?.onCardSelected(this)
    }

    override fun getRemoteVisitChoices(): Map<String, String>? {

        // Keys by id. If two checked choices share an id, the last one wins.
        return choicePresenter?.getCheckedChoices()?.associateBy({ it.id }, { it.value })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releasing on detach stops presenter work for a view that is no longer shown.
        hpNotePresenter?.release()
    }

    override fun showRefreshing() {
        refreshButton.setActive(true)
    }

    /**
     * The listener is not stored; it goes straight to the presenter's saveFromView.
     */
    override fun setCompletionHandler(completionHandler: ToggleListener?) {
        hpNotePresenter?.saveFromView(completionHandler)
    }
}
