/*
 * Shows the impression plan note card, made of a comment field and one assessment checkbox, filled
 * by a presenter that the constructor builds with a weak reference to the view. setCardParams
 * chooses how the presenter loads, and showImpressionPlan is the view callback that fills both
 * controls. Clicking the comment or toggling the box reports the card through onCardSelected.
 * setCompletionHandler hands off to the presenter's save, and detaching from the window releases
 * the presenter.
 */
package com.drarato.compass.notes.cards.impressionplan

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.CompoundButton
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.notes.cards.BaseNoteCardView
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.assessmentview.AssessmentCheckBox
import com.drarato.compass.notes.cards.common.commentview.CommentView
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import java.lang.ref.WeakReference

class ImpressionPlanCardView(context: Context, attrs: AttributeSet?) : BaseNoteCardView(context, attrs), ImpressionPlanView {
    private val commentView: CommentView

    private val assessmentBox: AssessmentCheckBox

    /**
     * Set once in init and always reached through ?. afterwards.
     */
    private var presenter: ImpressionPlanNoteCardPresenter?

    init {
        // The weak reference lets the presenter point at the view without keeping it alive; the
        // three endpoints serve a new card, a card by id and saving.
        presenter = ImpressionPlanNoteCardPresenter(
            WeakReference(this),
            PageLoadTracker("H&P note"),
            SchedulerTransformers(),
            ApiEndpoints.getImpressionPlanCard(),
            ApiEndpoints.getImpressionPlanCardById(),
            ApiEndpoints.saveImpressionPlanCard())

        val header = context.getString(R.string.impression_plan_card_title)
        this.setTitle(header)

        // The card stays in its loading state until showImpressionPlan calls showCardContent.
        showLoading()

        commentView = CommentView(ContextThemeWrapper(context, R.style.Scrollbar))
        commentView.setOnClickListener { v -> handleCardClick(this, v) }

        assessmentBox = AssessmentCheckBox(context)
    }

    private fun applyNoteId(noteId: Long?) {
        if (noteId != null) {
            presenter?.loadCardById(noteId)
        }
    }

    private fun handleCardClick(card: ImpressionPlanCardView, view: View) {
        // The comment view is stored as the current one before the selection listener is notified.
        card.currentCommentView = WeakReference(card.commentView)

        if (card.onCardSelected != null) {
            val listener = card.onCardSelected?.get()
            listener?.onCardSelected(card)
        }
    }

    private fun applyCardParams(noteCardParams: NoteCardParams?) {
        if (noteCardParams != null) {
            presenter?.bindParams(noteCardParams)
        }
    }

    /**
     * Keeps the label typeface in step with the checked state, as showImpressionPlan does when the
     * plan first loads.
     */
    private fun onAssessmentToggled(card: ImpressionPlanCardView, button: CompoundButton, selected: Boolean) {
        UiUtils.hideKeyboardForView(card)

        if (card.onCardSelected != null) {
            val baseCard = card.onCardSelected?.get()
            baseCard?.onCardSelected(card)
        }

        card.assessmentBox.setTextTypeface(selected)
    }

    /**
     * The check-change listener is attached only after isChecked is set, so setting the loaded
     * value does not fire onAssessmentToggled.
     */
    override fun showImpressionPlan(impressionPlan: ImpressionPlan) {
        showCardContent()
        addContent(commentView)

        addContent(assessmentBox)
        commentView.setComment(impressionPlan.comment)
        assessmentBox.text = impressionPlan.assessment ?: ""
        assessmentBox.isChecked = impressionPlan.isSelected ?: false
        assessmentBox.setTextTypeface(impressionPlan.isSelected ?: false)
        assessmentBox.setOnCheckedChangeListener { buttonView, isChecked -> onAssessmentToggled(this, buttonView, isChecked)}
    }

    override val comment: String
        get() = commentView.getComment()

    override val assessment: Boolean
        get() = assessmentBox.isChecked

    override fun hideProgress() {}

    /**
     * Releases the presenter when the card leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.release()
    }

    // Resumed or revised notes are loaded by id, new ones from the card params.
    fun setCardParams(noteCardParams: NoteCardParams?) {
        // && binds before ||, so this reads (params non-null and isResume) or isRevise == true;
        // with null params both sides are false, and applyCardParams(null) then does nothing.
        if (noteCardParams != null && noteCardParams.isResume || noteCardParams?.isRevise == true) {
            applyNoteId(noteCardParams.noteId)
        } else {
            applyCardParams(noteCardParams)
        }
    }

    /**
     * Instead of storing the handler, this passes it straight to the presenter's saveFromView.
     */
    override fun setCompletionHandler(handler: ToggleListener?) {
        presenter?.saveFromView(handler)
    }

}
