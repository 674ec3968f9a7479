/*
 * A FrameLayout card that inflates a summary layout during construction and switches between a
 * shimmer placeholder (showLoading) and a content container (showCardContent). Callers fill that
 * container through addContent and removeContent. Opening details depends on the device: on
 * tablets it calls moreDetailsTabletHandler, and otherwise it registers a header click listener
 * that launches the details activity. Error messages reach the host only when the context is a
 * NoteActivity.
 */
package com.drarato.compass.notes.cards

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.drarato.compass.binding.CompNotesSummaryItemBinding
import com.drarato.compass.notes.cards.common.commentview.CommentView
import com.drarato.compass.notes.notes.NoteActivity
import com.drarato.compass.notes.notes.NoteCardDetailsActivity
import com.drarato.compass.notes.notes.ToggleListener
import com.drarato.compass.util.UiUtils
import java.lang.ref.WeakReference

open class BaseNoteCardView(
    context: Context, attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    var hasMoreDetails = false
    /**
     * Used only on tablets by openMoreDetails, which passes its onOpenNote flag straight through.
     * While this is null, that call does nothing.
     */
    var moreDetailsTabletHandler: ((Boolean?) -> Unit)? = null
    var currentCommentView: WeakReference<CommentView>? = null
    /**
     * Set once in initViews during construction. Every view access uses safe calls, so these
     * methods do nothing while it is null.
     */
    private var binding: CompNotesSummaryItemBinding? = null
    var cardId: String = ""
    var onCardSelected: WeakReference<OnCardSelectedListener>? = null

    init {
        initViews()
    }

    private fun initViews() {
        // Inflated without a parent and then attached as a child of this frame.
        binding = CompNotesSummaryItemBinding
            .inflate(LayoutInflater.from(context))
        addView(binding?.root)
    }

    /**
     * Reverses showLoading: the shimmer is stopped and hidden before the container is shown.
     */
    fun showCardContent() {
        binding?.let { views ->
            views.notesSummaryShimmer.apply {
                stopShimmer()
                visibility = View.GONE
            }
            views.containerBox.run { visibility = View.VISIBLE }
        }
    }

    /**
     * Children go into the inner container rather than the frame, so showLoading hides them along
     * with it.
     */
    fun addContent(view: View) {
        binding?.containerBox?.addView(view)
    }

    /**
     * Empty hook; subclasses override it to receive a ToggleListener.
     */
    open fun setCompletionHandler(completionHandler: ToggleListener?){

    }

    fun removeContent(view: View) {
        binding?.containerBox?.removeView(view)
    }

    fun showMoreDetailsIcon() {
        binding?.subtitleIv?.visibility = View.VISIBLE

    }


    fun showLoading() {
        binding?.let { views ->
            views.containerBox.visibility = View.GONE
            views.notesSummaryShimmer.apply {
                visibility = View.VISIBLE
            }
            stopShimmer()
        }
    }

    fun setCardBackground(drawable: Drawable?) {
        binding?.noteCardView?.background = drawable
    }

    private fun stopShimmer() {
        binding?.notesSummaryShimmer?.stopShimmer()
    }

    fun showErrorMessage(error: String?) {
        // The safe cast gives null for any other context, so the error is dropped in that case.
        val activity = context as? NoteActivity
        activity?.showErrorMessage(error)
    }

    fun showProgress() {
    }

    /**
     * Uses the given id only as the title text; the cardId property is left as it was.
     */
    fun setData(cardId: String) {
        setTitle(cardId)
    }

    fun setTitle(title: String) {
        binding?.boxTitleTv?.setText(title)
    }

    /**
     * Method to open note details
     * @param activity: Activity
     */
    fun openMoreDetails(
        activity: Activity? = null,
        detailsType: String? = null,
        patientMasterId: String? = null,
        episodeOfCare: String? = null,
        onOpenNote: Boolean?,
    ) {
        // Tablets delegate to the handler. Phones do not navigate right away: they only register a
        // header listener, so the details screen opens on a later tap.
        if (UiUtils.isTablet(context)) {
            invokeMoreDetailsHandler(onOpenNote)

        } else {
            setupNoteDetailsClick(activity, detailsType, patientMasterId, episodeOfCare)
        }
    }

    private fun invokeMoreDetailsHandler(onOpenNote: Boolean?) {
        moreDetailsTabletHandler?.invoke(onOpenNote)
    }

    private fun setupNoteDetailsClick(
        activity: Activity?,
        detailsType: String?,
        patientMasterId: String?,
        episodeOfCare: String?
    ) {
        // Replaces any earlier header listener, so the most recent arguments are the ones used.
        binding?.cardHeaderLayout?.setOnClickListener { view: View? ->
            openNoteDetails(
                activity, patientMasterId, episodeOfCare, detailsType, view
            )
        }
    }

    companion object {
        private fun openNoteDetails(
            activity: Activity?,
            patientMasterId: String?,
            episodeOfCare: String?,
            detailsType: String?,
            view: View?
        ) {
            // The launch is skipped unless the activity, patient id and episode are all non-null;
            // detailsType may be null.
            if (activity != null && patientMasterId != null && episodeOfCare != null) {
                NoteCardDetailsActivity.launch(activity, detailsType, patientMasterId, episodeOfCare)
            }
        }
    }

    /**
     * Selection callback contract; the card holds it weakly through onCardSelected.
     */
    interface OnCardSelectedListener {
        fun onCardSelected(card: BaseNoteCardView)
    }
}
