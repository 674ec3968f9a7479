/*
 * Shows a review-of-systems note card made of a comment box, one assessment group and a
 * quick-comments list. The quick-comments list is visible only while a selected choice carries a
 * quick-comments group id. On construction the card builds a presenter over three endpoints and
 * shows loading. bindCardParams asks the presenter to load or create the card, and the data comes
 * back through setReviewOfSystems. Choice and item clicks select the card, and the getters expose
 * the comment and the selections as id-to-value maps.
 */
package com.drarato.compass.notes.cards.reviewofsystems

import android.content.Context
import android.util.AttributeSet
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.notes.cards.BaseNoteCardView
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.assessmentview.AssessmentPresenter
import com.drarato.compass.notes.cards.assessmentview.AssessmentView
import com.drarato.compass.notes.cards.common.commentview.CommentView
import com.drarato.compass.notes.cards.common.quickcommentview.QuickCommentsListView
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.cards.common.quickcommentview.model.clearSelections
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.util.SchedulerTransformers
import java.lang.ref.WeakReference

class ReviewOfSystemsCardView(context: Context, attrs: AttributeSet?): BaseNoteCardView(context, attrs),
    ReviewOfSystemsView, AssessmentPresenter.ChoiceListener, QuickCommentsListView.OnItemClickListener {

    /**
     * Tapping the comment records it as the current comment view and selects this card through the
     * weakly held listener.
     */
    private val commentView: CommentView = CommentView(context).apply {
        setOnClickListener {
            currentCommentView = WeakReference(commentView)
            onCardSelected?.get()?.onCardSelected(this@ReviewOfSystemsCardView)
        }
    }

    private val groupView = AssessmentView(context)

    private val quickCommentsView = QuickCommentsListView(context).apply {
        setOnItemClickListener(this@ReviewOfSystemsCardView)
    }

    private var presenter : ReviewOfSystemsCardPresenter? = null
    /**
     * Each call to setReviewOfSystems that carries a group appends a presenter here, and nothing
     * removes them.
     */
    private val groupViews = ArrayList<AssessmentPresenter>()

    /**
     * Starts empty so onChoiceSelected can read it before data arrives.
     */
    private var reviewOfSystems = ReviewOfSystems()

    init {
        // The presenter holds this view weakly and gets endpoints for loading a new card, loading
        // by note id and saving.
        ApiEndpoints.let {
            presenter =  ReviewOfSystemsCardPresenter(
                WeakReference(this),
                PageLoadTracker("H&P card"),
                SchedulerTransformers(),
                it.getReviewOfSystemsCard(),
                it.getReviewOfSystemsCardById(),
                it.saveReviewOfSystemsCard()
            )
        }
        val context = getContext()
        val title = context.getString(R.string.review_of_systems_card_title)
        setTitle(title)
        // Loading stays shown until setReviewOfSystems calls showCardContent.
        showLoading()
    }

    // Resumed or revised notes are loaded by id; other notes are created from the params
    fun bindCardParams(noteCardParams: NoteCardParams?) {
        if ((noteCardParams?.isResume==true) || (noteCardParams?.isRevise==true)){
            applyNoteId(noteCardParams.noteId)
        }
        else{
            applyCardParams(noteCardParams)
        }
    }

    private fun applyCardParams(noteCardParams: NoteCardParams?) {
        if (noteCardParams != null) {
            presenter?.createCard(noteCardParams)
        }
    }

    private fun applyNoteId(noteId: Long?) {
        if(noteId != null){
            presenter?.loadCard(noteId)
        }
    }

    override fun setReviewOfSystems(reviewOfSystems: ReviewOfSystems) {
        this.reviewOfSystems = reviewOfSystems
        showCardContent()
        addContent(commentView)
        commentView.setComment(reviewOfSystems.comment)
        // Only runs when there is an assessment group; the quick-comments list is then synced to
        // the first choice that has a quick-comments group id.
        reviewOfSystems.reviewPerformed?.run {
            val presenter = AssessmentPresenter(groupView)
            presenter.setGroup(this, true)
            presenter.setListener(this@ReviewOfSystemsCardView)
            groupViews.add(presenter)
            addContent(groupView)
            val initialSelection = choices.firstOrNull {
                !it.quickCommentsGroupID.isNullOrEmpty()
            }
            // Passing false keeps this initial sync from selecting the card; if no choice has a
            // group id, null is passed, so the list is hidden and cleared.
            onChoiceSelected(initialSelection, false)
        }
    }


    override fun getComment(): String {
        return commentView.getComment()
    }

    override fun setCompletionHandler(completionHandler: ToggleListener?) {
        presenter?.saveWithView(completionHandler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter?.release()
    }

    override fun onChoiceSelected(assessmentChoice: AssessmentChoice?, shouldSelectCard: Boolean) {
        // A choice with a group id that is not selected, or a null choice, falls to the else
        // branch.
        if (!assessmentChoice?.quickCommentsGroupID.isNullOrEmpty() && assessmentChoice?.selected == true) {
            reviewOfSystems.quickComments?.let { quickComments ->
                quickCommentsView.populate(quickComments, false, true)
            }
            addContent(quickCommentsView)
        }
        else {
            removeContent(quickCommentsView)
            reviewOfSystems.quickComments?.let {
                // Hiding the list also clears its selections in the held data.
                it.clearSelections()
            }
        }
        if (shouldSelectCard) {
            onCardSelected?.get()?.onCardSelected(this)
        }
    }

    override fun hideProgress() {
    }

    override fun onItemClick() {
        onCardSelected?.get()?.onCardSelected(this)
    }

    // Null when a group has no checked choices
    override fun getReviewPerformedChoices(): Map<String, String>? {
        // Each presenter overwrites result, so only the last one counts: checked [(a,1),(b,2)]
        // gives {a=1, b=2}, and null checked choices give null.
        var result: Map<String, String>? = mapOf()
        groupViews.forEach { checkedChoices ->
            checkedChoices.getCheckedChoices()?.let {
                result = it.associate { choice -> choice.id to choice.value }
            }?:let{
                result = null
            }
        }
        return result
    }

    override fun getQuickCommentsChoices(): Map<String, String> {
        // associate keeps the last value for a repeated id, so (x,1),(x,2) gives {x=2}.
        return quickCommentsView.allSelectedChoices.associate { choice -> choice.id to choice.value }
    }
}
