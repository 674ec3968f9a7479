/*
 * Note card view for meds and allergies that builds its presenter with the load, load-by-id and
 * save endpoints and shows loading until bindCard fills it. updateCardParams chooses the path:
 * resumed or revised notes load by note id, and all others set up from the params. bindCard adds
 * the comment box and choice view, and choice changes and comment taps report the card as
 * selected. Saving goes through setCompletionHandler, and the presenter is released on detach.
 */
package com.drarato.compass.notes.cards.medsallergies

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.notes.cards.BaseNoteCardView
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.assessmentview.AssessmentPresenter
import com.drarato.compass.notes.cards.assessmentview.AssessmentView
import com.drarato.compass.notes.cards.common.commentview.CommentView
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.notes.NoteActivity
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.util.SchedulerTransformers
import java.lang.ref.WeakReference

internal class MedsAllergiesCardView(context: Context, attrs: AttributeSet?) : BaseNoteCardView(
        context,
        attrs
), MedsAllergiesCardContract, AssessmentPresenter.ChoiceListener {

    private var presenter: MedsAllergiesPresenter?

    private var cardParams = NoteCardParams()
    val commentBox: CommentView
    private val choicesView: AssessmentView
    /**
     * Created anew on each bindCard and null until then, so medsAllergiesChoices returns null
     * before the first bind.
     */
    private var choiceManager: AssessmentPresenter? = null

    init {
        presenter = MedsAllergiesPresenter(
                WeakReference(this),
                PageLoadTracker("H&P note"),
                SchedulerTransformers(),
                ApiEndpoints.getMedsAllergiesCard(),
                ApiEndpoints.getMedsAllergiesCardById(),
                ApiEndpoints.saveMedsAllergiesCard()
        )
        // The theme wrapper gives the comment box the Scrollbar style.
        this.commentBox = CommentView(ContextThemeWrapper(context, R.style.Scrollbar))
        this.choicesView = AssessmentView(context)
        setTitle(context.getString(R.string.meds_allergies_card_title))
        showMoreDetailsIcon()
        // Tapping the comment records it as the current comment view before reporting this card as
        // selected.
        commentBox.setOnClickListener { v: View? ->
            currentCommentView = WeakReference(
                commentBox
            )
            onCardSelected?.get()?.onCardSelected(this)
        }
        hasMoreDetails = true
        showLoading()
    }

    override val comment: String?
        get() = commentBox.getComment()

    override val medsAllergiesChoices: Map<String, String>?
        get() = choiceManager?.getCheckedChoices()?.associate { it.id to it.value }

    override fun hideProgress() {
        // No work needed when the activity is ready.
    }

    fun updateCardParams(noteCardParams: NoteCardParams?) {
        // Null params keep the previous cardParams, which bindCard later reads for the episode and
        // patient ids.
        noteCardParams?.let { cardParams = it }
        // Resumed or revised notes are loaded by their id.
        if (noteCardParams != null && (noteCardParams.isResume || noteCardParams.isRevise))
            // A null note id makes no presenter call, so nothing is loaded.
            applyNoteId(noteCardParams.noteId)
        else
            applyCardParams(noteCardParams)
    }

    private fun applyCardParams(noteCardParams: NoteCardParams?) {
        noteCardParams?.let { presenter?.setupCard(it) }
    }

    private fun applyNoteId(noteId: Long?) {
       noteId?.let { presenter?.resumeCardById(it) }
    }

    override fun onChoiceSelected(assessmentChoice: AssessmentChoice?, shouldSelectCard: Boolean) {
        onCardSelected?.get()?.onCardSelected(this)
    }

    override fun bindCard(medsAllergiesCard: MedsAllergiesCard) {
        showCardContent()
        addContent(commentBox)
        commentBox.setComment(medsAllergiesCard.comment)
        choiceManager = AssessmentPresenter(choicesView)
        // Without an assessment, the choice view is added empty and gets no listener, so its taps
        // never select the card.
        medsAllergiesCard.assessment?.let {
            choiceManager?.setGroup(it, false)
            choiceManager?.setListener(this)
        }
        addContent(choicesView)
        // More details open only when an episode of care id is known, and the context must be a
        // NoteActivity or the cast throws.
        cardParams.episodeOfCareId?.let {
                openMoreDetails(
                    context as NoteActivity,
                    "Home Meds",
                    cardParams.patientMasterId.toString(),
                    it,
                    true) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.release()
    }

    override fun setCompletionHandler(completionHandler: ToggleListener?) {
        // The handler is passed to the presenter's saveFromView rather than stored here.
        presenter?.saveFromView(completionHandler)
    }
}
