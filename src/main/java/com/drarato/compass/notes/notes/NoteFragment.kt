/*
 * Shows one clinical note as a vertical stack of card views in a scroll panel, with a patient
 * header, a slide-to-sign control, a delete button and a floating scroll button. onAttach reads
 * the arguments bundle and builds a NotePresenter with this fragment as its view. onViewCreated
 * wires the listeners and asks that presenter to open the note, and the NotesListView overrides
 * such as showCards, showProgress and showNoteSummary are the entry points for its results. Each
 * card is appended to both the summary container and cardBindings, so the two stay in the same
 * order. Refresh, save and sign install a completion handler on every card that reports to the
 * presenter, and editing and saving stay disabled until setEditable and setSaveEnabled are called
 * again.
 */
package com.drarato.compass.notes.notes

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.FeatureFlags
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.featureflags.FeatureFlag
import com.drarato.compass.application.featureflags.FeatureFlagHelper
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.FragmentNoteBinding
import com.drarato.compass.binding.HpNoteCardBinding
import com.drarato.compass.binding.ImpressionPlanCardBinding
import com.drarato.compass.binding.MedsAllergiesCardBinding
import com.drarato.compass.binding.PatientHistoriesCardBinding
import com.drarato.compass.binding.PhysicalExamCardBinding
import com.drarato.compass.binding.ReviewOfSystemsCardBinding
import com.drarato.compass.network.response.patientdetail.DialysisScheduleReturnObject
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.notes.cards.BaseNoteCardView
import com.drarato.compass.notes.cards.NoteCardTimeoutPresenter
import com.drarato.compass.notes.cards.NoteCardParams
import com.drarato.compass.notes.cards.common.commentview.CommentView
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.ActionDialogFragment
import com.drarato.compass.ui.custom.SlideToActionView
import com.drarato.compass.ui.note.dialog.NoteDialogFragment
import com.drarato.compass.ui.patientdetails.containers.PatientAdditionalDetailView
import com.drarato.compass.ui.patientdetails.fragments.HistoriesDetailsFragment
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.GlideHeaders
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider
import java.lang.ref.WeakReference

class NoteFragment : BaseFragment(), NotesListView, MotionLayout.TransitionListener,
    View.OnClickListener, SlideToActionView.SlideActionListener, NoteActivity.OnBackPressListener,
    BaseNoteCardView.OnCardSelectedListener {

    /**
     * Read from the "patient_object" argument. loadPatientPhoto uses its fhirResourceID, and it is
     * passed unchanged to presenter.openNote.
     */
    private var patientItem: ListItem? = null
    /**
     * Optional dialysis schedule from the arguments. When it is null, bindDialysisInfo does
     * nothing, so the transplant flag, VBP row and alert label keep their layout defaults.
     */
    private var dialysisInfo: DialysisScheduleReturnObject? = null
    /**
     * Cleared only by finishActivity. onPause checks it so that card completion handlers are not
     * touched while the activity is finishing on purpose.
     */
    private var fragmentActive = true
    private var binding: FragmentNoteBinding? = null
    /**
     * Flipped by every toggleMoreDetails call. onMoreDetailsToggled and onTransitionChange read it
     * so that they only collapse an expanded area and never expand it.
     */
    private var moreDetailsExpanded = false
    /**
     * Created in onAttach. Every use is null-safe, so calls made before attach do nothing.
     */
    private var presenter: NoteView? = null
    /**
     * Defaults to an empty string when the argument is missing. showCards converts it with
     * toInt(), so it must hold a number by the time cards are shown.
     */
    private var patientMasterId: String? = null
    /**
     * Note type id from the arguments. It selects the analytics name in getNoteEvent and goes into
     * NoteCardParams as a Long.
     */
    private var selectedNoteId: Int = 0
    private var modalityTypeId: Int = 0
    /**
     * One set shared by the scroll and touch listeners, the click handler and the fade listeners.
     * Its end listener is added once, in setupScrollButtonAnimators.
     */
    private val scrollAnimatorSet = AnimatorSet()
    /**
     * Empty placeholder animators, replaced in setupScrollButtonAnimators. They do nothing if the
     * scroll button binding is missing.
     */
    private var showScrollButtonAnimator = ObjectAnimator()
    private var hideScrollButtonAnimator = ObjectAnimator()
    private var arrowUpDrawable: Drawable? = null
    private var arrowDownDrawable: Drawable? = null
    private var topButtonText: String? = null
    private var bottomButtonText: String? = null
    /**
     * Set by onScrollChanged from the scroll direction. It decides both the button label and what
     * a tap on the button does.
     */
    private var scrollButtonState = ScrollButtonState.GO_TO_TOP
    /**
     * Starts as an empty string, so the first card selected on a tablet always differs from it and
     * gets the highlighted border.
     */
    private var selectedCardId: String? = ""
    /**
     * Comment view of the last selected card. It is kept so that the keyboard and focus can be
     * taken away from it when another card is selected.
     */
    private var currentCommentView: CommentView? = null
    /**
     * -1 means no note to resume. showCards overwrites it whenever the presenter supplies a note
     * id.
     */
    private var resumeNoteId: Long = -1L
    /**
     * Filled in the same order as the cards are added to noteSummaryContainer, so a container
     * child index can be used to index this list.
     */
    private val cardBindings = mutableListOf<ViewBinding>()
    private var isResume = false
    private var isRevise = false
    private var reason: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null
    private var noteVersion: String? = null
    /**
     * Reused across layouts. It is cleared before each new exclusion rect is added, so it never
     * holds more than one rect.
     */
    private var systemGestureRects: ArrayList<Rect> = ArrayList()
    /**
     * Container index of the selected tablet card, or -1 before any selection. The meds and
     * histories handlers compare against it so that re-tapping the open card does not reopen its
     * details.
     */
    private var currentCardIndex = -1
    /**
     * Direction the floating button scrolls to when tapped. Downward scrolling sets GO_TO_BOTTOM
     * and upward scrolling sets GO_TO_TOP.
     */
    enum class ScrollButtonState {
        GO_TO_TOP, GO_TO_BOTTOM
    }

    /**
     * Fade-in of the scroll button: label and arrow follow the scroll direction at the start, and
     * again after the fade, since the direction may flip meanwhile.
     */
    private class ScrollButtonShowListener(private val button: Button, private val fragment: NoteFragment) :
        AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            updateButton()
        }

        override fun onAnimationEnd(animation: Animator) {
            // Posted to the button's message queue, so the label update runs after the end
            // callback has returned rather than inside it.
            button.post { updateButton() }
        }

        private fun updateButton() {
            // The state is read from the fragment at call time, so a scroll during the fade is
            // picked up by the update that runs after the fade.
            val toTop = fragment.scrollButtonState == ScrollButtonState.GO_TO_TOP
            button.text = if (toTop) fragment.topButtonText else fragment.bottomButtonText
            button.setCompoundDrawablesWithIntrinsicBounds(
                if (toTop) fragment.arrowUpDrawable else fragment.arrowDownDrawable, null, null, null)
        }
    }

    /**
     * Removes the scroll button from layout once its fade-in/fade-out set has ended.
     */
    private class ScrollButtonSetListener(private val button: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Android animators also call onAnimationEnd after a cancel. Cancelling the set from
            // onScrollChanged, onScrollTouch or onScrollButtonClicked therefore removes the button
            // from layout as well.
            button.visibility = View.GONE
        }
    }

    /**
     * Removes the scroll button from layout once its fade-out has ended.
     */
    private class ScrollButtonHideListener(private val button: View) : AnimatorListenerAdapter() {
        /**
         * Attached by hideScrollButton to the view's property animator, so the button is removed
         * from layout only after its alpha reaches 0.
         */
        override fun onAnimationEnd(animation: Animator) {
            button.visibility = View.GONE
        }
    }

    /**
     * Hides the left pane, app bar and submit container together. showHeader restores the same
     * three views.
     */
    fun hideHeader() {
        binding?.leftPane?.visibility = View.GONE
        binding?.appBar?.visibility = View.GONE
        binding?.submitContainerFl?.visibility = View.GONE
    }

    fun showHeader() {
        binding?.leftPane?.visibility = View.VISIBLE
        binding?.appBar?.visibility = View.VISIBLE
        binding?.submitContainerFl?.visibility = View.VISIBLE
    }

    /**
     * Only the delete button follows this flag. The slide-to-sign control is governed separately
     * by setSaveEnabled.
     */
    override fun setEditable(editable: Boolean) {
        binding?.deleteNoteBtn?.isEnabled = editable
    }

    /**
     * Touch on the slide control is toggled instead of its enabled state, so the control stays
     * drawn normally while it ignores swipes.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        binding?.submitStav?.setTouchEnabled(enabled)
    }

    override fun enableHpCardRefresh() {
        // Only the HP card's refresh link is made active again. The other cards stay as they are.
        cardBindings.filterIsInstance<HpNoteCardBinding>().firstOrNull()?.root?.showRefreshing()
    }

    /**
     * Each card is looked up as the first binding of its type. If a card type is not present, its
     * block is skipped and the other card is still handled.
     */
    override fun refreshHistoriesAndHpCards(visitDate: String) {
        cardBindings.filterIsInstance<PatientHistoriesCardBinding>().firstOrNull()?.root?.apply {
            // The histories card is added as pending and hooked to the presenter before it saves the
            // visit date.
            presenter?.addPendingCard(patientHistoriesPresenter as NoteCardTimeoutPresenter)
            patientHistoriesPresenter?.onCardChanged = presenter?.getCardDoneListener()
            saveVisitDate(visitDate)
        }

        cardBindings.filterIsInstance<HpNoteCardBinding>().firstOrNull()?.root?.apply {
            // The HP card is refreshed before its update handler is set and it is added as pending.
            hpNotePresenter?.refreshCard()
            hpNotePresenter?.onUpdated = presenter?.getCardDoneListener()
            presenter?.addPendingCard(hpNotePresenter as NoteCardTimeoutPresenter)
        }

    }

    override fun loadPatientPhoto(gender: String) {
        // Needs both the image view and patientItem. Without either, the image view keeps its
        // current visibility and no request is made.
        binding?.patientIv?.let { imageView ->
            patientItem?.let { patient ->
                imageView.visibility = View.VISIBLE
                // The photo address is a fixed base path with the patient's fhirResourceID
                // appended. The request carries the headers from GlideHeaders.
                val glideUrl =
                    GlideUrl(
                        "https://photos.example/Services/api/patientphoto/".plus(
                            patient.fhirResourceID
                        ), GlideHeaders.getHeaders()
                    )
                // While Glide loads, and if the load fails without a separate error drawable, the
                // gender avatar from UiUtils is shown as the placeholder.
                Glide.with(imageView.context)
                    .load(glideUrl)
                    .apply(
                        RequestOptions()
                            .placeholder(UiUtils.getGenderAvatar(imageView.context, gender))
                    )
                    .into(imageView)
            }
        }
    }

    /**
     * The header text is built in two optional steps. A modality is appended after " - ", then an
     * AKI status is appended in parentheses, and only that status is made bold.
     */
    override fun showPatientDetails(demographicInfo: String, modalityTypeToDisplay: String?, akiToDisplay: String?) {
        //add in the modality type if available, otherwise just display the current patients info
        val patientInfo = modalityTypeToDisplay?.let {
            "%s - %s".format(demographicInfo, it)
        }?.let {
            SpannableString(it)
        } ?: SpannableString(demographicInfo)

        //now if we have an AKI, lets apply some formatting so just the aki status is shown boldly
        val boldTypedPatientInfo = akiToDisplay?.let {
            "%s (%s)".format(patientInfo, it)
        }?.let {
            // The span skips the space and the opening parenthesis and stops before the closing
            // one. For example, with "M 54 - HD" (length 9) and "Stage 1", the text is "M 54 - HD
            // (Stage 1)" (length 19), and the span runs from 11 to 18, covering exactly "Stage 1".
            SpannableString(it).apply {
                //bold only the text inside the parentheses
                setSpan(StyleSpan(Typeface.BOLD), patientInfo.length + 2, it.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } ?: patientInfo

        binding?.patientDateAndSexTv?.text = boldTypedPatientInfo
    }

    override fun showDiscardError(error: String?) {
        // Discarding failed, so the delete button is enabled again. A null error re-enables the
        // button without showing any message.
        setEditable(true)
        error?.let {super.showErrorMessage(it)}
    }

    /**
     * Exactly one of the two additional-detail views is shown. The tablet-landscape one is used
     * only on a tablet in landscape, the regular one otherwise, and the other is hidden.
     */
    private fun showDialysisInfo() {
        context?.let { context ->
            val additionalDetails: PatientAdditionalDetailView?
            val additionalDetailLayout = if (isTabletLayout && UiUtils.isLandscape(context)) {
                additionalDetails = binding?.additionalDetailsTabletLandBinding?.root
                binding?.additionalDetailsBinding?.root
            } else {
                additionalDetails = binding?.additionalDetailsBinding?.root
                binding?.additionalDetailsTabletLandBinding?.root
            }

            additionalDetailLayout?.visibility = View.GONE
            additionalDetails?.visibility = View.VISIBLE

            //pass in the dialysis info to the consuming view
            if (dialysisInfo != null && additionalDetails != null) {
                additionalDetails.setDialysisScheduleInfo(dialysisInfo!!)
            }
        }
    }

    /**
     * Both the info and a context are needed. Otherwise nothing in the header changes, and
     * showDialysisInfo is not reached either.
     */
    private fun bindDialysisInfo() {
        val info = dialysisInfo
        val ctx = context
        if (info != null && ctx != null) {
            binding?.patientDialysisInfoTv?.visibility = View.VISIBLE
            // onTransplantList is nullable. true and false each pick a flag background, and null
            // leaves the layout's background as it is.
            if (info.onTransplantList == true) {
                binding?.patientDialysisInfoTv?.background =
                    ContextCompat.getDrawable(ctx, R.drawable.transplant_on_list_flag)
            } else if (info.onTransplantList == false) {
                binding?.patientDialysisInfoTv?.background =
                    ContextCompat.getDrawable(ctx, R.drawable.transplant_not_on_list_flag)
            }
            // A null or empty VBP name hides the whole VBP row, not just its text.
            if (!TextUtils.isEmpty(info.vbp)) {
                binding?.patientDialysisVbpLl?.visibility = View.VISIBLE
                binding?.vbpNameTv?.text = info.vbp
            } else {
                binding?.patientDialysisVbpLl?.visibility = View.GONE
            }
            // The alert row shows only the alert's label. A null alert hides the row.
            if (info.specialAlert != null) {
                binding?.covidTv?.visibility = View.VISIBLE
                binding?.covidTv?.text = info.specialAlert?.label
            } else {
                binding?.covidTv?.visibility = View.GONE
            }
            // Runs last, after the header flags are set, so the additional details view gets the
            // same dialysis info.
            showDialysisInfo()
        }
    }


    override fun saveHistoriesVisitDate(visitDate: String) {
        // Same histories-card step as in refreshHistoriesAndHpCards, without touching the HP card.
        // The card is registered as pending before saving so that its completion is counted.
        cardBindings.filterIsInstance<PatientHistoriesCardBinding>().firstOrNull()?.root?.apply {
            presenter?.addPendingCard(patientHistoriesPresenter as NoteCardTimeoutPresenter)
            patientHistoriesPresenter?.onCardChanged = presenter?.getCardDoneListener()
            saveVisitDate(visitDate)
        }
    }

    protected fun setupViews(view: View) {
        // Editing and signing start disabled. showCards enables both once the cards are in place.
        setEditable(false)
        setSaveEnabled(false)
        binding?.backButtonIv?.setOnClickListener(this)
        binding?.moreDetailsTv?.setOnClickListener(this)
        binding?.deleteNoteBtn?.setOnClickListener(this)
        binding?.returnToTopBottomBtn?.setOnClickListener(this)

        binding?.submitStav?.setOnSlideActionListener(this)
        binding?.submitStav?.setTouchEnabled(false)

        // On a tablet the right pane holds card details. The phone layout instead uses a
        // MotionLayout root whose transitions this fragment listens to.
        if (isTabletLayout) {
            binding?.rightPane?.visibility = View.VISIBLE
        } else {
            // Only the phone layout has the motion root layout
            binding?.rootLayout?.let { layout ->
                (layout as MotionLayout).setTransitionListener(this)
            }
        }

        context?.let {
            arrowUpDrawable = ContextCompat.getDrawable(it, R.drawable.ic_arrow_up)
            arrowDownDrawable = ContextCompat.getDrawable(it, R.drawable.ic_arrow_down)
        }

        // Labels are cached as plain strings so the scroll listeners can swap them without looking
        // up resources on every scroll event.
        topButtonText = resources.getText(R.string.top_btn_txt).toString()
        bottomButtonText = resources.getText(R.string.bottom_btn_txt).toString()

        // The animators must exist before the scroll listeners attach, because those listeners
        // start, pause and cancel the shared set.
        setupScrollButtonAnimators()
        attachScrollButtonListener()
        bindDialysisInfo()
        updateSystemGestureExclusion()

    }

    /**
     * Android 10 and above only. After the first layout, the area from the submit container's top
     * down to the display's bottom, at full display width, is excluded from system gestures so
     * that sliding to sign is not taken as a system swipe.
     */
    private fun updateSystemGestureExclusion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding?.submitStav?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Remove listener immediately to prevent additional calls
                    binding?.submitStav?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                    //Clear old exclusions before adding new one
                    systemGestureRects.clear()
                    // Example: a 1080x2340 display with the container's top at 2100 gives Rect(0,
                    // 2100, 1080, 2340). The top comes from the view's position within its parent.
                    binding?.submitContainerFl?.top?.let { slideCompleteViewTop ->
                        context?.resources?.displayMetrics?.let { displayMetrics ->
                            val rect = Rect(
                                0,
                                slideCompleteViewTop,
                                displayMetrics.widthPixels,
                                displayMetrics.heightPixels
                            )
                            systemGestureRects.add(rect)
                            binding?.rootLayout?.systemGestureExclusionRects = systemGestureRects
                        }
                    }
                }
            })
        }
    }

    private fun showDiscardNoteDialog() {
        //remove the previous dialog if it exists before showing the new one
        val tracker = AnalyticsTracker.instance
        // canShowUi guards the whole flow, so no transaction is started when the fragment cannot
        // show UI.
        if (canShowUi()) {
            val mgr = activity?.supportFragmentManager?.beginTransaction()
            val prevDialog =
                activity?.supportFragmentManager?.findFragmentByTag(ActionDialogFragment.CLASS_NAME)
            if (prevDialog != null && mgr != null) {
                mgr.remove(prevDialog)
            }
            // The dialog transaction goes on the back stack, so a back press pops the dialog.
            mgr?.addToBackStack(null)
            val notesDialogFragment = NoteDialogFragment.newInstance(
                getString(R.string.discard_note),
                getString(R.string.note_dialog_description),
                getString(R.string.keep_working_btn_txt),
                getString(R.string.discard_note)
            )
            // Index 1 discards the note and any other index keeps working. The choice handler also
            // dismisses the dialog.
            notesDialogFragment.setOnButtonClickListener { index ->
                onDiscardNoteChoice(this, notesDialogFragment, tracker, index)
            }
            // The dialog cannot be cancelled, so only its buttons close it and every close logs an
            // analytics event.
            notesDialogFragment.isCancelable = false

            mgr?.let { transaction ->
                notesDialogFragment.show(transaction, TAG)
            }
        }
    }

    /**
     * A discard is skipped when the activity is gone or finishing. Editing is turned off before
     * the presenter is asked to discard, so the delete button cannot start a second discard.
     */
    private fun onDiscardNoteChoice(
        fragment: NoteFragment,
        notesDialogFragment: NoteDialogFragment,
        tracker: AnalyticsTracker,
        index: Int
    ) {
        if (index == 1) {
            val act = fragment.activity
            if (act != null && !act.isFinishing) {
                fragment.setEditable(false)
                notesDialogFragment.dismissAllowingStateLoss()
                fragment.presenter?.discardCurrentNote()
                tracker.logEvent(fragment.getNoteEvent(), "notes", "button", "discard_note")
            }
        } else {
            // Keeping the note re-enables the delete button, which was used to open this dialog.
            fragment.setEditable(true)
            notesDialogFragment.dismissAllowingStateLoss()
            tracker.logEvent(fragment.getNoteEvent(), "notes", "button", "continue_note")
        }
    }

    /**
     * Same flow as showDiscardNoteDialog, with revision strings and onDiscardRevisionChoice
     * handling the buttons.
     */
    private fun showDiscardRevisionDialog() {
        if (canShowUi()) {
            val mgr = activity?.supportFragmentManager?.beginTransaction()
            val prevDialog =
                activity?.supportFragmentManager?.findFragmentByTag(ActionDialogFragment.CLASS_NAME)
            if (prevDialog != null && mgr != null) {
                mgr.remove(prevDialog)
            }
            mgr?.addToBackStack(null)
            val notesDialogFragment = NoteDialogFragment.newInstance(
                getString(R.string.discard_revision),
                getString(R.string.discard_revision_dialog_description),
                getString(R.string.keep_working_btn_txt),
                getString(R.string.discard_revision)
            )
            notesDialogFragment.setOnButtonClickListener { index ->
                onDiscardRevisionChoice(this, notesDialogFragment, index)
            }
            notesDialogFragment.isCancelable = false

            mgr?.let { transaction ->
                notesDialogFragment.show(transaction, TAG)
            }
        }
    }

    /**
     * Same rules as onDiscardNoteChoice. Discarding a revision also goes through
     * presenter.discardCurrentNote, and only the analytics label differs.
     */
    private fun onDiscardRevisionChoice(
        fragment: NoteFragment,
        notesDialogFragment: NoteDialogFragment,
        index: Int
    ) {
        if (index == 1) {
            val act = fragment.activity
            if (act != null && !act.isFinishing) {
                fragment.setEditable(false)
                notesDialogFragment.dismissAllowingStateLoss()
                fragment.presenter?.discardCurrentNote()
                AnalyticsTracker.instance
                    .logEvent(fragment.getNoteEvent(), "notes", "button", "discard_revision")
            }
        } else {
            fragment.setEditable(true)
            notesDialogFragment.dismissAllowingStateLoss()
            AnalyticsTracker.instance
                .logEvent(fragment.getNoteEvent(), "notes", "button", "continue_note")
        }
    }

    override fun showErrorMessage(error: String?) {
        super.showErrorMessage(error)
        // The slide control is put back to its start so that the user can slide to sign again
        // after an error.
        resetSlideAction()
    }

    /**
     * Expanding shows the details area, switches the toggle label and arrow, and scrolls the
     * summary to the top. Collapsing hides the area and restores the label and arrow.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun toggleMoreDetails() {
        moreDetailsExpanded = !moreDetailsExpanded

        AnalyticsTracker.instance
            .logEventWithState(
                "header",
                "details",
                "toggle",
                "more_details",
                if (moreDetailsExpanded) "on" else "off"
            )

        if (moreDetailsExpanded) {
            //expand the additional details area and update the toggle label and arrow
            binding?.additionalDetailsExpLayout?.visibility = View.VISIBLE
            binding?.moreDetailsTv?.text = resources.getText(R.string.less_label)
            binding?.moreDetailsTv?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                resources.getDrawable(R.drawable.ic_dropdown_up_black, null),
                null
            )
            // While the finger is down, the parent is kept from taking the touch so the details
            // area gets it. On a phone, any move drives the MotionLayout to its end state, which
            // then collapses the details through onTransitionChange.
            binding?.additionalDetailsExpLayout?.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                    MotionEvent.ACTION_MOVE -> if (isPhoneLayout) {
                        (binding?.rootLayout as MotionLayout).transitionToEnd()
                    }
                }
                // The view still handles the event itself. Returning true marks the event as
                // consumed, so no other listener receives it.
                v.onTouchEvent(event)
                true
            }
            // The scroll waits for the next layout pass, by which time the expanded area has been
            // measured.
            scrollToTop()
        } else {
            //collapse the additional details area and update the toggle label and arrow
            binding?.additionalDetailsExpLayout?.visibility = View.GONE
            binding?.moreDetailsTv?.text = resources.getText(R.string.more_label)
            binding?.moreDetailsTv?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                resources.getDrawable(R.drawable.ic_dropdown_black, null),
                null
            )
        }
    }

    /**
     * Show fades alpha from its current value to 1 over 500 ms. Hide waits 3000 ms and then fades
     * from 1 to 0 over 500 ms, so a full show-and-hide cycle takes about 4 seconds.
     */
    private fun setupScrollButtonAnimators() {
        binding?.returnToTopBottomBtn?.let { scrollButton ->
            showScrollButtonAnimator = ObjectAnimator.ofFloat(scrollButton, "alpha", 1f)
                .apply {
                    duration = 500
                    addListener(ScrollButtonShowListener(scrollButton, this@NoteFragment))
                }

            hideScrollButtonAnimator = ObjectAnimator.ofFloat(scrollButton, "alpha", 1f, 0f).apply {
                duration = 500
                startDelay = 3000
            }
            // The end listener belongs to the set, not to either animator, so the button is
            // removed from layout only after the whole sequence ends or is cancelled.
            scrollAnimatorSet.addListener(ScrollButtonSetListener(scrollButton))
        }
    }

    private fun playScrollButtonAnimation() {
        // The hide animator is scheduled after the show animator, so the button fades in, stays,
        // and then fades out.
        scrollAnimatorSet.play(hideScrollButtonAnimator).after(showScrollButtonAnimator)
        scrollAnimatorSet.start()
    }

    override fun showCards(
        cards: List<Card>,
        noteVersion: String?,
        noteId: Long?
    ) {
        if (canShowUi()) {
            // A note id from the presenter replaces the resume id read from the arguments.
            if (noteId != null) resumeNoteId = noteId
            // One params object is shared by every card. Its note id is the one passed in, which
            // may be null, while resumeNoteId keeps the last non-null value.
            val noteParams = NoteCardParams(
                patientMasterId?.toInt(),
                episodeOfCare?.episodeOfCareID,
                selectedNoteId.toLong(),
                modalityTypeId,
                noteVersion,
                AppSession.getInstance().referenceId,
                noteId,
                isResume,
                isRevise
            )
            for (card in cards) {
                // Cards are matched by exact name. An unknown name is skipped silently, and
                // duplicate names add duplicate cards.
                when (card.cardName) {
                    "HpNote" -> addHpNoteCard(noteParams)
                    "Meds and Allergies" -> addMedsAllergiesCard(noteParams)
                    "Physical Exam" -> addPhysicalExamCard(noteParams)
                    "ImpressionPlan" -> addImpressionPlanCard(noteParams)
                    "Review of Systems" -> addReviewOfSystemsCard(noteParams)
                    "Patient Histories" -> addPatientHistoriesCard(noteParams)
                }
            }
            // These steps need the cards already inflated, since they search cardBindings. Editing
            // and signing are enabled only afterwards.
            attachCardClickListeners()
            setupHpRefreshHandler()
            setupSaveVisitDateHandler()
            setEditable(true)
            setSaveEnabled(true)
            scrollToTop()
        }
    }

    /**
     * Only bindings whose root is a BaseNoteCardView get a click listener. A tablet highlights the
     * card, while a phone opens its details directly.
     */
    private fun attachCardClickListeners() {
        cardBindings.forEach { cardBinding ->
            val sumCard = cardBinding.root as? BaseNoteCardView
            sumCard?.setOnClickListener {
                if (isTabletLayout) {
                    onCardSelected(sumCard)
                } else {
                    sumCard.openMoreDetails(onOpenNote = false)
                }
            }
        }
    }

    private fun setupHpRefreshHandler() {
        // Replaces the empty handler set in addHpNoteCard. Without an HP card there is nothing to
        // refresh, and no handler is set.
        cardBindings.filterIsInstance<HpNoteCardBinding>().firstOrNull()?.root?.refreshHandler =
            { visitDate ->
                //block editing and signing until the cards report completion
                setEditable(false)
                setSaveEnabled(false)
                refreshCardsWithDate(visitDate)
            }
    }

    /**
     * Same pattern as setupHpRefreshHandler, but the handler leads to saveCardsWithDate and the
     * presenter's save reporting.
     */
    private fun setupSaveVisitDateHandler() {
        cardBindings.filterIsInstance<HpNoteCardBinding>().firstOrNull()?.root?.saveVisitDateHandler =
            { visitDate ->
                setEditable(false)
                setSaveEnabled(false)
                saveCardsWithDate(visitDate)
            }
    }


    /**
     * Does nothing on a phone. On a tablet, the card's details are collapsed and comment focus is
     * moved before the highlight changes. Re-selecting the same card repeats those two steps but
     * leaves the border as it is.
     */
    override fun onCardSelected(card: BaseNoteCardView) {
        if (isTabletLayout) {
            context?.let { ctx ->
                collapseCardDetails(card)
                updateCommentView(card)
                val oldCardIndex = currentCardIndex
                // This is the card's index in the container, later used to index cardBindings,
                // which relies on both lists being filled in the same order.
                currentCardIndex = indexOfCard(card)  // 0 based.
                if (selectedCardId != card.cardId) {
                    card.setCardBackground(
                        ContextCompat.getDrawable(
                            ctx,
                            R.drawable.blue_border
                        ))
                    // The scroll is posted so that it runs after the border change has been laid
                    // out, using the card's current top.
                    binding?.noteSummarySv?.post { scrollToCard(card) }
                    // Example: with card 2 selected, tapping card 0 gives card 0 the blue border
                    // and resets card 2 to white. With no earlier selection, only the new card
                    // changes.
                    if (oldCardIndex != -1) { //a card was selected before
                        (cardBindings[oldCardIndex].root as BaseNoteCardView).setCardBackground(
                            ColorDrawable(ctx.resources.getColor(R.color.white, null)))
                    }
                    selectedCardId = card.cardId
                }
            }
        }
    }

    private fun scrollToCard(card: BaseNoteCardView) {
        // card.top is measured within the card's parent, so this scrolls to the card's position
        // inside the summary container.
        binding?.noteSummarySv?.smoothScrollTo(0, card.top)
    }

    private fun collapseCardDetails(card: BaseNoteCardView) {
        //cards with more details close their details view, otherwise the details container is cleared
        when (card.hasMoreDetails) {
            true -> {
                card.openMoreDetails(onOpenNote = false)
            }
            false -> {
                binding?.fragmentContainer?.removeAllViews()
                binding?.summaryTitleTv?.setText("")
            }
        }
    }

    private fun updateCommentView(card: BaseNoteCardView) {
        val oldCommentView = currentCommentView
        // The card holds its comment view through a weak reference, so the result can be null even
        // when the card has a comment view.
        currentCommentView = card.currentCommentView?.get()
        // Focus and the keyboard are taken away only when the selection moves to a different
        // comment view.
        if (oldCommentView != null && oldCommentView != currentCommentView) {
            oldCommentView.clearFocus()
            UiUtils.hideKeyboardForView(oldCommentView)
        }
    }

    private fun onMoreDetailsToggled() {
        // Only collapses. An already collapsed area stays collapsed.
        if (moreDetailsExpanded) {
            toggleMoreDetails()
        }
    }

    /**
     * Taps scroll in the direction shown on the button and then fade the button out. On a phone,
     * going to the top also returns the MotionLayout to its start state.
     */
    private fun onScrollButtonClicked() {
        when (scrollButtonState) {
            ScrollButtonState.GO_TO_TOP -> {
                if (isPhoneLayout) {
                    ((binding?.rootLayout) as MotionLayout).transitionToStart()
                }
                scrollToTop()
                hideScrollButton()
            }
            ScrollButtonState.GO_TO_BOTTOM -> {
                scrollToBottom()
                hideScrollButton()
            }
        }
        //stop any running scroll button animation
        scrollAnimatorSet.cancel()
        UiUtils.hideKeyboard(activity)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachScrollButtonListener() {
        // This layout listener stays registered, so it runs on every layout pass. Because the
        // scroll and touch listeners are set with setters, each pass replaces the previous
        // listeners instead of adding more.
        binding?.noteSummarySv?.viewTreeObserver?.addOnGlobalLayoutListener {
            attachScrollListeners(this)
        }
    }

    private fun attachScrollListeners(fragment: NoteFragment) {
        // Either view missing stops the wiring, leaving the scroll panel without these listeners.
        val nestedPanel =  fragment.binding?.noteSummarySv ?: return
        val scrollButton = fragment.binding?.returnToTopBottomBtn ?: return

        nestedPanel.run {
            setOnScrollChangeListener(View.OnScrollChangeListener { view, x, y, oldX, oldY ->
                onScrollChanged(fragment, nestedPanel, scrollButton, view, x, y, oldX, oldY)
            })
            //pause and resume the scroll button animation while the user touches the scroll panel
            setOnTouchListener { view, event ->
                onScrollTouch(fragment, nestedPanel, scrollButton, view, event)
            }
        }
    }

    private fun onScrollChanged(
        fragment: NoteFragment,
        nestedPanel: NestedScrollView,
        scrollButton: Button,
        view   : View?,
        x      : Int,
        y      : Int,
        oldX   : Int,
        oldY   : Int
    ) {
        // hide the scroll button once the panel can no longer scroll in the button's direction
        if ((fragment.scrollButtonState == ScrollButtonState.GO_TO_TOP && !nestedPanel.canScrollVertically(-1)) ||
            (fragment.scrollButtonState == ScrollButtonState.GO_TO_BOTTOM && !nestedPanel.canScrollVertically(1))) {
            scrollButton.visibility = View.GONE
            if (fragment.scrollAnimatorSet.isStarted || fragment.scrollAnimatorSet.isPaused) {
                fragment.scrollAnimatorSet.cancel()
            }
        }

        // 1. scrolling down shows 'GO_TO_BOTTOM'
        if (y > oldY) {
            fragment.scrollButtonState = ScrollButtonState.GO_TO_BOTTOM
            scrollButton.text = fragment.bottomButtonText
            scrollButton.setCompoundDrawablesWithIntrinsicBounds(fragment.arrowDownDrawable, null, null, null)
        }
        // 2. scrolling up shows 'GO_TO_TOP'
        else if (y < oldY) {
            fragment.scrollButtonState = ScrollButtonState.GO_TO_TOP
            scrollButton.text = fragment.topButtonText
            scrollButton.setCompoundDrawablesWithIntrinsicBounds(fragment.arrowUpDrawable, null, null, null)
        }
    }

    /**
     * Always returns false, so the scroll view still handles every touch. This method only
     * controls the floating button.
     */
    private fun onScrollTouch(
        fragment: NoteFragment,
        nestedPanel: NestedScrollView,
        scrollButton: Button,
        view: View?,
        event: MotionEvent
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                //pause a running animation while the user moves over the scroll panel,
                //it resumes when the touch ends (see MotionEvent.ACTION_UP)
                if (fragment.scrollAnimatorSet.isStarted && !fragment.scrollAnimatorSet.isPaused &&
                    (fragment.scrollAnimatorSet.childAnimations[0] as Animator).isStarted &&
                    !(fragment.scrollAnimatorSet.childAnimations[0] as Animator).isRunning) {
                    fragment.scrollAnimatorSet.pause()
                }
                //return false so the event will propagate along and scroll the scrollview
                return false
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                //the touch action was completed, resume a paused animation
                if (fragment.scrollAnimatorSet.isPaused) {
                    fragment.scrollAnimatorSet.resume()
                }
                //hide the scroll button once the panel can no longer scroll in the button's direction
                else if ((fragment.scrollButtonState == ScrollButtonState.GO_TO_TOP && !nestedPanel.canScrollVertically(-1)) ||
                    (fragment.scrollButtonState == ScrollButtonState.GO_TO_BOTTOM && !nestedPanel.canScrollVertically(1))) {
                    scrollButton.visibility = View.GONE
                    if (fragment.scrollAnimatorSet.isStarted || fragment.scrollAnimatorSet.isPaused) {
                        fragment.scrollAnimatorSet.cancel()
                    }
                }
                //otherwise fade the scroll button in and out again
                else {
                    // Alpha starts at 0 so that the show animator's fade to 1 is visible, and the
                    // set then fades the button out again.
                    scrollButton.alpha = 0f
                    scrollButton.visibility = View.VISIBLE
                    fragment.playScrollButtonAnimation()
                }
                return false
            }
        }
        return false
    }

    private fun hideScrollButton() {
        // Uses the view's own property animator rather than the shared set. The listener removes
        // the button from layout once the fade ends.
        binding?.returnToTopBottomBtn?.apply {
            animate().alpha(0f).setDuration(500)
                .setListener(ScrollButtonHideListener(this))
        }
    }

    /**
     * Waits for the next layout pass and then posts a full scroll down. The listener removes
     * itself inside the posted block, so it stays registered until that block runs, and without a
     * further layout pass no scroll happens.
     */
    private fun scrollToBottom() {
        binding?.noteSummarySv?.let { nestedScrollView ->
            val vto = nestedScrollView.viewTreeObserver
            vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding?.noteSummarySv?.post {
                        binding?.noteSummarySv?.fullScroll(View.FOCUS_DOWN)
                        binding?.noteSummarySv?.viewTreeObserver?.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                }
            })
        }
    }

    /**
     * Same deferral as scrollToBottom, but scrolls smoothly to the top. Callers can request it
     * before cards are measured.
     */
    private fun scrollToTop() {
        binding?.noteSummarySv?.let { nestedScrollView ->
            val vto = nestedScrollView.viewTreeObserver
            vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding?.noteSummarySv?.post {
                        binding?.noteSummarySv?.smoothScrollTo(0, 0)
                        binding?.noteSummarySv?.viewTreeObserver?.removeOnGlobalLayoutListener(
                            this
                        )
                    }
                }
            })
        }
    }

    fun resetSlideAction() {
        binding?.submitStav?.reset()
    }

    override fun onBackPress(): Boolean {
        // Returning true marks the back press as handled. In revise mode the discard dialog is
        // shown instead, while otherwise false lets the activity handle the back press.
        return if (isRevise) {
            AnalyticsTracker.instance
                .logEvent(getNoteEvent(), "revise_note", "button", "back_arrow")
            showDiscardRevisionDialog()
            true
        } else {
            AnalyticsTracker.instance
                .logEvent(getNoteEvent(), "notes", "button", "back_arrow")
            false
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.more_details_tv -> toggleMoreDetails()
            // In revise mode the back arrow asks first, like onBackPress. Otherwise the activity's
            // back handling runs.
            R.id.back_button_iv -> {
                if (isRevise) {
                    AnalyticsTracker.instance
                        .logEvent(
                            getNoteEvent(),
                            "revise_note",
                            "button",
                            "back_arrow"
                        )
                    showDiscardRevisionDialog()
                } else {
                    activity?.onBackPressed()
                }
            }
            R.id.return_to_top_bottom_btn -> {
                onScrollButtonClicked()
            }
            R.id.delete_note_btn -> {
                // A revised note asks to discard the revision instead of the note
                if (isRevise) {
                    showDiscardRevisionDialog()
                } else {
                    showDiscardNoteDialog()
                }

            }
        }
    }


    override fun showPatientName(displayedPatientName: String) {
        binding?.patientNameTv?.text = displayedPatientName
    }

    override fun showProgress() {
        if (canShowUi()) {
            // Focus is cleared before the container is hidden, so a focused comment field does not
            // keep the keyboard open behind the progress view.
            binding?.noteSummaryContainer?.clearFocus()
            binding?.noteSummaryContainer?.visibility = View.GONE
            binding?.progressLayout?.visibility = View.VISIBLE
        }
    }

    override fun showNoteSummary() {
        if (canShowUi()) {
            binding?.progressLayout?.visibility = View.GONE
            binding?.noteSummaryContainer?.visibility = View.VISIBLE
        }
    }

    override fun finishActivity() {
        // Marking the fragment inactive first lets onPause skip clearing the completion handlers
        // during this finish.
        fragmentActive = false
        activity?.finish()
    }

    /**
     * Signing shows progress, locks editing, resets the presenter's counts, and then gives every
     * container child a completion handler. Each handler reports to reportSignResult with the
     * total, so for 6 cards each of the 6 completions reports 6.
     */
    override fun onSlideComplete() {
        AnalyticsTracker.instance
            .logEvent(getNoteEvent(), "notes", "button", "sign")
        showProgress()
        setEditable(false)
        presenter?.resetCardCounts()
        // The count comes from the container, not cardBindings. Every child is cast to
        // BaseNoteCardView.
        val numCards = binding?.noteSummaryContainer?.childCount ?: 0
        if (numCards > 0) {
            binding?.noteSummaryContainer?.let { container ->
                for (index in 0 until numCards) {
                    (container.getChildAt(index) as BaseNoteCardView).setCompletionHandler(
                        object : ToggleListener {
                            override fun onChanged(selected: Boolean) {
                                presenter?.reportSignResult(numCards, selected)
                            }
                        })
                }
            }
        }
    }

    override fun finishWithResultOk() {
        // RESULT_OK is set before finishing, so the result reaches the calling activity.
        activity?.setResult(Activity.RESULT_OK)
        finishActivity()
    }

    /**
     * Clears every card's completion handler, so no refresh, save or sign result is reported while
     * the fragment is paused. Finishing through finishActivity skips this step.
     */
    override fun onPause() {
        //Remove the completion handler of each card while the fragment is paused
        if (fragmentActive) {
            val numCards = binding?.noteSummaryContainer?.childCount ?: 0
            if (numCards > 0) {
                binding?.noteSummaryContainer?.let { container ->
                    for (index in 0 until numCards) {
                        (container.getChildAt(index) as BaseNoteCardView).setCompletionHandler(null)
                    }
                }
            }
        }
        super.onPause()
    }

    override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
    }

    override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {
        // Progress is compared with exactly 1f, so the details collapse only when the transition
        // reaches its end and is still expanded.
        if (progress == 1f && moreDetailsExpanded) {
            //the transition has finished, collapse the additional details
            onMoreDetailsToggled()
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {
    }

    override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
    }

    /**
     * The arguments are read before the presenter is built, and the presenter is created once per
     * attach with the note endpoints from ApiEndpoints.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read the arguments passed in via bundle before doing anything, so we can be sure of the data we need
        readArguments(
            arguments
        )
        val requestFactory = ApiEndpoints
        presenter = NotePresenter(
            this,
            ContextStringProvider(context),
            PageLoadTracker(
                "H&P note"
            ),
            SchedulerTransformers(),
            requestFactory.getNotes(),
            requestFactory.getNoteById(),
            requestFactory.getNoteContent(),
            requestFactory.signNote(),
            requestFactory.reviseNote()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding is kept in a nullable field, and every view access goes through binding?, so
        // calls made without a view do nothing.
        binding = FragmentNoteBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views, listeners and the disabled state are set up before the presenter opens the note,
        // so results that arrive early find them ready.
        setupViews(view)
        presenter?.openNote(
            patientItem,
            dialysisInfo,
            isResume,
            patientMasterId,
            modalityTypeId,
            selectedNoteId,
            episodeOfCare?.episodeOfCareID,
            resumeNoteId,
            noteVersion,
            isRevise,
            reason
        )
    }

    private fun indexOfCard(cardView: View): Int {
        // Gives -1 when the view is not a child of the container or the binding is null. This -1
        // is the same value currentCardIndex uses for "no selection".
        return binding?.noteSummaryContainer?.indexOfChild(cardView) ?: -1
    }

    /**
     * The card is added to the container before its params are set. Its empty refreshHandler is
     * replaced later by setupHpRefreshHandler.
     */
    private fun addHpNoteCard(noteCardParams: NoteCardParams) {
        val cardBinding = HpNoteCardBinding.inflate(layoutInflater)
        binding?.noteSummaryContainer?.addView(cardBinding.root)
        cardBinding.root.apply {
            updateCardParams(noteCardParams)
            refreshHandler = { }
            cardId = "HpNote"
            // The card holds the fragment through a weak reference, so the card view does not keep
            // the fragment alive.
            onCardSelected = WeakReference(this@NoteFragment)
        }
        cardBindings.add(cardBinding)
    }

    /**
     * Same steps as the other add methods. Each card type receives the shared params through its
     * own method name.
     */
    private fun addReviewOfSystemsCard(params: NoteCardParams) {
        val cardBinding = ReviewOfSystemsCardBinding.inflate(layoutInflater)
        binding?.noteSummaryContainer?.addView(cardBinding.root)
        cardBinding.root.apply {
            bindCardParams(params)
            cardId = "Review of Systems"
            onCardSelected = WeakReference(this@NoteFragment)
        }
        cardBindings.add(cardBinding)
    }

    private fun addPatientHistoriesCard(params: NoteCardParams) {
        val cardBinding = PatientHistoriesCardBinding.inflate(layoutInflater)
        binding?.noteSummaryContainer?.addView(cardBinding.root)

        // The tablet details handler is set only when the patient histories flag is enabled.
        // Without it the card still shows, but tapping it does not open the histories fragment.
        if(FeatureFlags.isFeatureEnabled(FeatureFlag.PATIENT_HISTORIES.key)) {
            cardBinding.root.moreDetailsTabletHandler = { isHpFragmentShowed ->
                if (indexOfCard(cardBinding.root) != currentCardIndex && isHpFragmentShowed == false) {
                    openHistoriesCard(cardBinding.root)
                }
            }
        }

        cardBinding.root.apply {
            bindNoteCardParams(params)
            cardId = "Patient Histories"
            onCardSelected = WeakReference(this@NoteFragment)
        }
        cardBindings.add(cardBinding)
    }

    private fun addMedsAllergiesCard(params: NoteCardParams) {
        val cardBinding = MedsAllergiesCardBinding.inflate(layoutInflater)
        binding?.noteSummaryContainer?.addView(cardBinding.root)
        // Unlike the histories card, the meds handler is always set, under the same condition for
        // opening details.
        cardBinding.root.moreDetailsTabletHandler = { isHpFragmentShowed ->
            if ((indexOfCard(cardBinding.root) != currentCardIndex && isHpFragmentShowed == false)) {
                openMedsCard(cardBinding.root)
            }

        }
        cardBinding.root.apply {
            updateCardParams(params)
            cardId = "Meds and Allergies"
            onCardSelected = WeakReference(this@NoteFragment)
        }
        cardBindings.add(cardBinding)
    }

    private fun addPhysicalExamCard(params: NoteCardParams) {
        val cardBinding = PhysicalExamCardBinding.inflate(layoutInflater)
        binding?.noteSummaryContainer?.addView(cardBinding.root)
        cardBinding.root.apply {
            loadNoteCard(params)
            cardId = "Physical Exam"
            onCardSelected = WeakReference(this@NoteFragment)
        }
        cardBindings.add(cardBinding)
    }

    private fun addImpressionPlanCard(params: NoteCardParams) {
        val cardBinding = ImpressionPlanCardBinding.inflate(layoutInflater)
        binding?.noteSummaryContainer?.addView(cardBinding.root)
        cardBinding.root.apply {
            setCardParams(params)
            cardId = "ImpressionPlan"
            onCardSelected = WeakReference(this@NoteFragment)
        }
        cardBindings.add(cardBinding)
    }


    private fun openHistoriesCard(cardView: View) {
        // Runs only when an episode of care is present, although only patientMasterId is passed to
        // the histories fragment.
        episodeOfCare?.let {
            val fhf = HistoriesDetailsFragment
            replaceChildFragmentSimple(
                fhf.newInstance(patientMasterId),
                R.id.fragment_container, fhf.getTag()
            )

            binding?.summaryTitleTv?.text = context?.getString(R.string.histories_details)
            //the patient's histories card has been clicked, so log the analytic event
            AnalyticsTracker.instance.logEvent(
                "patient_histories",
                "notes",
                "select",
                "detailed_data"
            )

        }
    }

    private fun openMedsCard(cardView: View) {
        val eoc = episodeOfCare
        // Needs an episode of care, because its id is passed to MedicationDetailsFragment together
        // with patientMasterId and the value 2.
        if (eoc != null) {
            replaceChildFragmentSimple(
                MedicationDetailsFragment.newInstance(
                    patientMasterId,
                    2,
                    eoc.episodeOfCareID
                ),
                R.id.fragment_container, MedicationDetailsFragment.canonicalName
            )
            binding?.summaryTitleTv?.text = context?.getString(R.string.medications_details)
            //the patient's medication review card has been clicked, so log the analytic event
            AnalyticsTracker.instance.logEvent(
                "medreview_erx",
                "notes",
                "select",
                "detailed_data"
            )
        }

    }

    /**
     * Counts are reset before the handlers are installed. Each card completion then reports the
     * size of cardBindings with the visit date. Bindings whose root is not a BaseNoteCardView get
     * no handler but still count in that size.
     */
    private fun refreshCardsWithDate(visitDate: String) {
        presenter?.resetCardCounts()
        cardBindings.forEach { cardBinding ->
            val sumCard = cardBinding.root as? BaseNoteCardView
            if (sumCard != null) {
                sumCard.setCompletionHandler(object : ToggleListener {
                    override fun onChanged(selected: Boolean) {
                        presenter?.reportRefreshResult(cardBindings.size, selected, visitDate)
                    }
                })
            }
        }
    }

    /**
     * Same counting as refreshCardsWithDate, but each card completion goes to reportSaveResult.
     */
    private fun saveCardsWithDate(visitDate: String) {
        presenter?.resetCardCounts()
        cardBindings.forEach { cardBinding ->
            val sumCard = cardBinding.root as? BaseNoteCardView
            if (sumCard != null) {
                sumCard.setCompletionHandler(object : ToggleListener {
                    override fun onChanged(selected: Boolean) {
                        // As in refreshCardsWithDate, but reported to reportSaveResult instead
                        // of reportRefreshResult.
                        presenter?.reportSaveResult(cardBindings.size, selected, visitDate)
                    }
                })
            }
        }
    }

    /**
     * A null bundle leaves every field at its initial value. The keys here must match the ones
     * written in newInstance.
     */
    private fun readArguments(bundle: Bundle?) {
        bundle?.let {
            patientItem = it.getParcelable<ListItem>("patient_object")
            dialysisInfo = it.getParcelable<DialysisScheduleReturnObject>("dialysis_info")
            patientMasterId = it.getString("patient_master_id", "")
            selectedNoteId = it.getInt("selected_note", 0)
            resumeNoteId = it.getLong("bundle_resume_note_id", -1)
            isResume = it.getBoolean("is_resume", false)
            isRevise = it.getBoolean("is_revise", false)
            // Missing string arguments default to an empty string, except note_version, which
            // stays null.
            reason = it.getString("reason", "")
            episodeOfCare = it.getParcelable<EpisodeOfCareFHIRId>("episode_of_care")
            // No default is given, so a missing modality argument reads as 0.
            modalityTypeId = it.getInt("modality_type_id")
            noteVersion = it.getString("note_version")
        }
    }

    /**
     * Analytics event name for the selected note type and modality.
     */
    private fun getNoteEvent(): String {
        // Branch order matters. Note id 112 is checked before any modality. For in-centre
        // hemodialysis, an id not listed gives an empty name. For example, a home hemodialysis
        // modality with id 37 gives "hhd_note".
        return when {
            112 == selectedNoteId -> {
                "hp_note"
            }
            FeatureFlagHelper.isInCentreHemodialysis(modalityTypeId) -> {
                when (selectedNoteId) {
                    37 -> "comp_note"
                    40 -> "basic_note"
                    110 -> "aki_note"
                    else -> ""
                }
            }
            FeatureFlagHelper.isHomeHemodialysis(modalityTypeId) -> {
                "hhd_note"
            }
            FeatureFlagHelper.isPeritonealDialysis(modalityTypeId) -> {
                "pd_note"
            }
            else -> {
                ""
            }
        }
    }

    companion object Factory {

        /**
         * Tag used when the discard dialogs are shown.
         */
        private val TAG = NoteFragment::class.java.name

        /**
         * Puts every argument into the bundle under the keys that readArguments reads back in
         * onAttach. Nullable values are stored as given.
         */
        fun newInstance(patientObj: ListItem?, dialysisInfo: DialysisScheduleReturnObject?, patientMasterId: String?, selectedNoteId: Int, resumeNoteId: Long, isResumed: Boolean, isRevise: Boolean, reason: String?, episodeOfCareID: EpisodeOfCareFHIRId?, modalityTypeId: Int, noteVersion: String?): NoteFragment {
            val frag = NoteFragment()
            val args = Bundle()
            args.putParcelable(
                "patient_object",
                patientObj
            )
            args.putParcelable("dialysis_info", dialysisInfo)
            args.putString("patient_master_id", patientMasterId)
            args.putBoolean(
                "is_resume",
                isResumed
            )
            args.putBoolean(
                "is_revise",
                isRevise
            )
            args.putString("reason", reason)
            args.putInt("selected_note", selectedNoteId)
            args.putLong("bundle_resume_note_id", resumeNoteId)
            args.putParcelable(
                "episode_of_care",
                episodeOfCareID
            )
            args.putInt("modality_type_id", modalityTypeId)
            args.putString("note_version", noteVersion)
            frag.setArguments(args)
            return frag
        }
    }
}
