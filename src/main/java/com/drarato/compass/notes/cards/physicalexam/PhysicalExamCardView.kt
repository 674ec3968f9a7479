/*
 * Shows the physical exam card of a note: a comment box, one assessment choice group and a
 * quick-comments list shown only while a choice with a quick-comments group is selected. A
 * presenter loads data by note ID or from card params and pushes it back through setPhysicalExam,
 * which builds the content. The view then exposes the entered comment and selected choices to the
 * presenter as maps, and a save is started when a completion handler is set. Comment clicks,
 * quick-comment clicks and choice changes report the card as selected to onCardSelected.
 */
package com.drarato.compass.notes.cards.physicalexam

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
import com.drarato.compass.notes.cards.common.quickcommentview.QuickCommentsListView
import com.drarato.compass.notes.cards.common.quickcommentview.model.AssessmentChoice
import com.drarato.compass.notes.cards.common.quickcommentview.model.clearSelections
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.util.SchedulerTransformers
import java.lang.ref.WeakReference

class PhysicalExamCardView constructor(context: Context, attrs: AttributeSet?) :
        BaseNoteCardView(context, attrs), PhysicalExamView, AssessmentPresenter.ChoiceListener,
        QuickCommentsListView.OnItemClickListener {

    /**
     * Built in init with this view held weakly, and released when the view is detached.
     */
    private var presenter: PhysicalExamCardPresenter?

    private val commentView: CommentView
    /**
     * Gains one presenter on each setPhysicalExam call that carries an assessment.
     */
    private val choiceGroups = mutableListOf<AssessmentPresenter>()
    private val choiceGroupView: AssessmentView
    private var quickCommentsView: QuickCommentsListView

    /**
     * Replaced by setPhysicalExam; its quickComment drives the quick-comments list.
     */
    private var physicalExam: PhysicalExam = PhysicalExam()

    init {
        presenter = PhysicalExamCardPresenter(
                WeakReference(this),
                PageLoadTracker("H&P note"),
                SchedulerTransformers(),
                ApiEndpoints.getPhysicalExamCard(),
                ApiEndpoints.getPhysicalExamCardById(),
                ApiEndpoints.savePhysicalExamCard())

        setTitle(context.getString(R.string.physical_exam_card_title))
        // The card shows a loading state until setPhysicalExam calls showCardContent.
        showLoading()

        commentView = CommentView(ContextThemeWrapper(context, R.style.Scrollbar))
        commentView.setOnClickListener { handleCommentClick(it) }
        choiceGroupView = AssessmentView(context)
        quickCommentsView = QuickCommentsListView(context)
        quickCommentsView.setOnItemClickListener(this)
    }

    private fun handleCommentClick(view: View) {
        // Records which comment view is being edited before the card reports itself selected.
        currentCommentView = WeakReference(commentView)

        onCardSelected?.get()?.onCardSelected(this@PhysicalExamCardView)
    }

    private fun applyNoteCardParams(noteCardParams: NoteCardParams?) {
        if (noteCardParams != null) {
            presenter?.initNoteCard(noteCardParams)
        }
    }

    private fun applyNoteId(noteId: Long?) {
        if (noteId != null) {
            presenter?.loadNoteCard(noteId)
        }
    }

    override fun onItemClick() {
        onCardSelected?.get()?.onCardSelected(this@PhysicalExamCardView)
    }

    override val comment: String?
        get() = commentView.getComment()

    // Holds the checked choices of the last choice group; null when that group has none
    override val examPerformedChoices: Map<String, String>?
        get() {
            // Starts as an empty map, so with no choice groups an empty map is returned, not null;
            // with two groups only the second group's choices survive.
            var selectedChoices: Map<String, String>? = mapOf()
            for (choiceGroup in choiceGroups) {
                selectedChoices = choiceGroup.getCheckedChoices()?.associate { it.id to it.value }
            }
            return selectedChoices
        }

    override val quickCommentsChoices: Map<String, String>?
        get() {
            // Later duplicates of an id overwrite earlier ones in the result map.
            val selectedChoices = quickCommentsView.allSelectedChoices
            val result = mutableMapOf<String, String>()
            for (choice in selectedChoices) {
                result[choice.id] = choice.value
            }
            return result
        }

    fun loadNoteCard(noteCardParams: NoteCardParams?) {
        // Resuming or revising loads the saved note by ID; otherwise the card is set up from
        // params. Null params or a null ID do nothing.
        if (noteCardParams?.isResume == true || noteCardParams?.isRevise == true) {
            applyNoteId(noteCardParams.noteId)
        } else {
            applyNoteCardParams(noteCardParams)
        }
    }

    override fun onChoiceSelected(assessmentChoice: AssessmentChoice?, shouldSelectCard: Boolean) {
        // A null choice, an empty group ID or an unselected choice all take this branch, hiding
        // the quick comments and clearing their selections.
        if (assessmentChoice?.quickCommentsGroupID.isNullOrEmpty() || assessmentChoice?.selected == false) {
            removeContent(quickCommentsView)
            physicalExam.quickComment
                    ?.run { clearSelections() }
        } else {
            // Populates the list from the stored quick comments before showing it; if none were
            // loaded, the list is added empty.
            physicalExam.quickComment
                    ?.run { quickCommentsView.populate(this, true, false) }
            addContent(quickCommentsView)
        }
        // Passed false from setPhysicalExam, so the initial setup does not mark the card selected.
        if (shouldSelectCard) {
            onCardSelected?.get()?.onCardSelected(this@PhysicalExamCardView)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the presenter so it stops pushing data to a detached view.
        presenter?.release()
    }

    override fun setPhysicalExam(physicalExam: PhysicalExam) {
        this.physicalExam = physicalExam

        showCardContent()

        // The comment box is added before the choice group, fixing their order on the card.
        addContent(commentView)
        commentView.setComment(physicalExam.comment)
        val examPerformed = physicalExam.assessment
        if (examPerformed != null) {
            // Each call adds a new presenter bound to the same choiceGroupView.
            val categoryPresenter = AssessmentPresenter(choiceGroupView)
            categoryPresenter.setGroup(examPerformed, false)
            categoryPresenter.setListener(this)
            choiceGroups.add(categoryPresenter)
            addContent(choiceGroupView)
            // Uses the first choice with a non-null quick-comments group ID to decide whether the
            // quick comments show; if none exists, null is passed and they stay hidden.
            onChoiceSelected(
                    examPerformed.choices.find { it.quickCommentsGroupID != null },
                    false)
        }
    }

    override fun setCompletionHandler(completionHandler: ToggleListener?) {
        // Setting the handler starts the save through the presenter, which receives the handler.
        presenter?.onSaveClicked(completionHandler)
    }

    override fun hideProgress() {
    }
}
