package com.drarato.compass.ui.notes.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.drarato.compass.R;
import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.custom.ShimmerView;
import com.drarato.compass.ui.note.presenter.NotePresenter;
import com.drarato.compass.ui.notes.view.NoteActionListener;
import com.drarato.compass.ui.notes.view.NoteSectionListener;
import com.drarato.compass.ui.notes.view.PrescriptionItemListener;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.containers.DynamicViewFactory;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.util.UiUtils;

/**
 * Summary card for one note section; the section's child views are created by
 * {@link DynamicViewFactory}.
 */
public class CompNotesSummaryView extends CardView implements NoteSectionListener {

    private TextView titleTv;
    private LinearLayout containerBox;
    private RelativeLayout cardHeaderLayout;
    private ImageView subtitleIv;
    private TextView moreDetailsTv;
    private ImageView informationIv;
    private ShimmerView shimmerView;
    private Child lastChild;
    private NoteActionListener headerLinkListener;
    private CardView noteCardView;
    private View focusView;
    private PrescriptionItemListener quickCommentListener;
    private PageTracker actionListener;

    /**
     * A (Context, AttributeSet) constructor is what lets the card be inflated from XML.
     */
    public CompNotesSummaryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    // ────────────────────────── initialization ───────────────────────────────────────────────

    /**
     * Inflates the card layout and wires up all sub-view references.
     */
    private void initViews() {
        // Passing this as root attaches the inflated layout as the card's children.
        inflate(getContext(), R.layout.comp_notes_summary_item, this);
        titleTv = findViewById(R.id.box_title_tv);
        subtitleIv = findViewById(R.id.subtitle_iv);
        moreDetailsTv = findViewById(R.id.customMoreDetails_tv);
        informationIv = findViewById(R.id.information_iv);
        shimmerView = findViewById(R.id.notes_summary_shimmer);
        containerBox = findViewById(R.id.container_box);
        cardHeaderLayout = findViewById(R.id.card_header_rl);
        noteCardView = findViewById(R.id.note_card_view);
        focusView = findViewById(R.id.focus_view);
    }

    public void setOnHeaderLinkClickListener(NoteActionListener headerLinkListener) {
        this.headerLinkListener = headerLinkListener;
    }

    public void setOnQuickCommentClickListener(PrescriptionItemListener listener) {
        quickCommentListener = listener;
    }

    // ────────────────────────── public API ───────────────────────────────────────────────────

    /**
     * Populates the card with a note section.
     *
     * @param child     the note section to render
     * @param presenter passed on to the created child views
     */
    public void bind(@NonNull Child child, @NonNull NotePresenter presenter, PageTracker actionListener) {
        this.actionListener = actionListener;
        bindChild(child, presenter);
    }

    /**
     * Receives callbacks from individual section views and applies layout-specific
     * configuration for this card context.
     *
     * @param sectionType  identifies which kind of section generated the event
     * @param child        the section's {@link Child} data
     * @param presenterTag the tag passed on with the section's click events
     */
    @Override
    public void onSectionAction(NoteSectionListener.SectionType sectionType, Child child, String presenterTag) {
        switch (sectionType) {
            case SubTitle:
                bindSubTitle(child, presenterTag);
                break;
            case HorizontalList:
                configureHorizontalList();
                break;
            case Information:
                bindInformation(child, presenterTag);
                break;
            default:
                break;
        }
    }
    // ────────────────────────── section binding helpers ──────────────────────────────────────

    /**
     * Binds a subtitle into the header area, replacing any previous subtitle content.
     * <p>
     * AddDxLink sections show their name as the more-details link; other sections show
     * the subtitle icon.
     */
    private void bindSubTitle(Child child, String tag) {
        // Header taps are wired only when a section is given. On tablets this replaces any card
        // click that bindChild set for a NoteContainer.
        if (child != null) {
            clearNoteCardClick();
            clearCardHeaderClick();
            cardHeaderLayout.setTag(new SectionTag(tag, child));
            cardHeaderLayout.setOnClickListener(this::onHeaderClick);
            if (UiUtils.isTablet(getContext())) {
                noteCardView.setTag(new SectionTag(tag, child));
                noteCardView.setOnClickListener(this::onCardClick);
            }
        }
        // The tag is cleared even with no section, so a stale SectionTag never survives a null
        // child.
        subtitleIv.setTag(null);
        if (child != null) {
            // AddDxLink sections show their name as a link in the more-details text. All other
            // types show the subtitle icon.
            if (ElementType.fromValue(child.getSectionControlTypeID()) == ElementType.AddDxLink) {
                moreDetailsTv.setVisibility(VISIBLE);
                moreDetailsTv.setText(child.getSectionName());
                moreDetailsTv.setTag(new CompNotesSummaryView.SectionTag(tag, child));
            } else {
                subtitleIv.setVisibility(VISIBLE);
                subtitleIv.setTag(new CompNotesSummaryView.SectionTag(tag, child));

            }
        }
    }

    private void configureHorizontalList() {
        containerBox.setGravity(Gravity.TOP);
        // 80 dp minimum height, with items aligned to the top.
        containerBox.setMinimumHeight((int) UiUtils
                .dpToPx(getContext(), 80.0F));
    }

    private void clearInformation() {
        informationIv.setVisibility(GONE);
        // Tag -1 and no listener together mark the icon as unbound. Views with a click listener
        // must carry a SectionTag, because the handlers cast getTag() to it.
        informationIv.setTag(-1);
        informationIv.setOnClickListener(null);
    }

    private void relayoutContainer() {
        containerBox.forceLayout();
    }

    private void bindInformation(Child child, String tag) {
        // Reset previous state before applying new data.
        informationIv.setTag(null);
        informationIv.setOnClickListener(null);

        // Nothing to show without a section or a display label.
        if (child == null || child.getSectionName() == null) {
            // An early return leaves the icon's visibility as it was.
            return;
        }
        informationIv.setVisibility(VISIBLE);
        informationIv.setTag(new CompNotesSummaryView.SectionTag(tag, child));
        informationIv.setOnClickListener(this::onInfoClick);
    }

    /**
     * Renders the section: sets the title, resets the header state and adds one view per child.
     */
    private void bindChild(Child child, @NonNull NotePresenter presenter) {
        // Set the card title from the section name.
        titleTv.setText(child.getSectionName());

        stopShimmer();

        // Remove previous renderer output and clear transient slots.
        containerBox.removeAllViews();
        hideSubtitle();
        hideMoreDetails();
        clearInformation();
        clearCardHeaderClick();
        clearNoteCardClick();
        // On tablets a NoteContainer section makes the whole card the tap target, with an empty
        // tag string, instead of the header.
        if (UiUtils.isTablet(getContext()) && ElementType.fromValue(child.getSectionControlTypeID()) == ElementType.NoteContainer) {
            cardHeaderLayout.setClickable(false);
            noteCardView.setTag(new SectionTag("", child));
            noteCardView.setOnClickListener(this::onNoteCardClick);
        }
        // Render every child section item using the shared container factory.
        for (Child childItem : child.getChildren()) {
            addChildView(containerBox, childItem, presenter, child.getSectionName());
        }
        // Spacers count too. A single Rx item gives a spacer plus its view, 2 in all, so the
        // minimum height is not applied.
        if (containerBox.getChildCount() < 2) {
            containerBox.setMinimumHeight((int) UiUtils
                    .dpToPx(getContext(), 80.0F));
            // Posted so that forceLayout runs after the current layout pass.
            containerBox.post(this::relayoutContainer);
        }
    }

    /**
     * Clears card-level click wiring before a new section/card rebinds.
     */
    private void clearCardHeaderClick() {
        cardHeaderLayout.setTag(null);
        cardHeaderLayout.setOnClickListener(null);
    }

    /**
     * Clears click state used by the tablet note-card tap region.
     */
    private void clearNoteCardClick() {
        noteCardView.setTag(null);
        noteCardView.setOnClickListener(null);
    }

    // ────────────────────────── click handlers ───────────────────────────────────────────────

    /**
     * Handles header tap by resolving the section tag payload and forwarding to note-action handling.
     */
    private void onHeaderClick(View v) {
        SectionTag sectionTag = (SectionTag) v.getTag();
        notifyLinkClicked(v, sectionTag.child, sectionTag.tag);
    }

    /**
     * Handles card tap by resolving the section tag payload and forwarding to note-action handling.
     */
    private void onCardClick(View v) {
        SectionTag sectionTag = (SectionTag) v.getTag();
        notifyLinkClicked(v, sectionTag.child, sectionTag.tag);
    }

    /**
     * Handles note-card tap on tablets and forwards the selected note section action.
     */
    private void onNoteCardClick(View v) {
        SectionTag sectionTag = (SectionTag) v.getTag();
        notifyLinkClicked(v, sectionTag.child, sectionTag.tag);
    }

    /**
     * Handles info icon tap by routing the associated child payload to note-action handling.
     */
    private void onInfoClick(View v) {
        SectionTag sectionTag = (SectionTag) v.getTag();
        notifyLinkClicked(v, sectionTag.child, sectionTag.tag);
    }

    /**
     * Hides the summary shimmer and displays the rendered section container.
     */
    public void showContent() {
        // Does nothing unless both views were found in the layout.
        if (shimmerView != null && containerBox != null) {
            shimmerView.stopShimmer();
            shimmerView.setVisibility(GONE);
            containerBox.setVisibility(VISIBLE);
        }
    }

    /**
     * Displays the summary shimmer and hides the section container.
     */
    public void showShimmer() {
        if (shimmerView != null && containerBox != null) {
            containerBox.setVisibility(GONE);
            shimmerView.setVisibility(VISIBLE);
            shimmerView.startShimmer();
        }
    }

    /**
     * Moves focus to the card's focus view.
     */
    public void requestFocusOnFocusView() {
        focusView.requestFocus();
    }

    /**
     * Hides the subtitle area of the card header.
     */
    private void hideSubtitle() {
        subtitleIv.setVisibility(GONE);
        subtitleIv.setTag(-1);
    }

    /**
     * Hides the more-details area and clears its tag payload.
     */
    private void hideMoreDetails() {
        moreDetailsTv.setVisibility(GONE);
        moreDetailsTv.setTag(-1);
    }

    /**
     * Creates a concrete view for {@code child}, adds a top spacer when required, and appends
     * the new view to {@code parent}.
     *
     * @param parent       the {@link LinearLayout} to receive the created view
     * @param child        the section data used to create the view
     * @param presenter    passed on to the created view
     * @param parentPrefix the parent section display label
     */
    private void addChildView(@NonNull LinearLayout parent, @NonNull Child child, @NonNull NotePresenter presenter, @NonNull String parentPrefix) {
        addSpacerIfNeeded(child);

        parent.addView(DynamicViewFactory.createView(new DynamicContainerParameters(
                getContext(),
                ElementType.fromValue(child.getSectionControlTypeID()),
                child,
                ElementType.Default,
                presenter,
                headerLinkListener,
                this,
                parentPrefix, quickCommentListener, actionListener)));
    }

    /**
     * Inserts a vertical spacer before every {@code Rx} section so cards are visually separated.
     *
     * @param child the section about to be appended
     */
    private void addSpacerIfNeeded(@NonNull Child child) {
        // The condition holds exactly when child is an Rx section; lastChild does not change the
        // outcome. For children [Rx, Text, Rx] this adds 2 spacers, so 5 views in all.
        if ((lastChild != null
                && lastChild.getSectionControlTypeID() == child.getSectionControlTypeID()
                && lastChild.getSectionControlTypeID() == ElementType.Rx.getValue())
                || ((lastChild != null && child.getSectionControlTypeID() == ElementType.Rx.getValue())
                || (lastChild == null && child.getSectionControlTypeID() == ElementType.Rx.getValue()))) {
            containerBox.addView(getEmptyLayout());
        }
        // lastChild is not reset by bindChild, so it carries over between binds.
        lastChild = child;
    }

    private void stopShimmer() {
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }
    }
    /**
     * Creates a full-width transparent spacer view used to separate rendered section containers.
     */
    @NonNull
    private View getEmptyLayout() {
        View view = new View(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.dp_14)));
        return view;
    }

    /**
     * Fields are private but read by the outer class's click handlers, as Java nesting permits.
     */
    public static class SectionTag {
        private Child child;
        private String tag;

        public SectionTag(String tag, Child child) {
            this.tag = tag;
            this.child = child;
        }
    }

    /**
     * Notifies the header link listener that a link in this section view was clicked.
     *
     * @param view   the view that was tapped (skipped if tag is null)
     * @param child  the section data
     * @param prefix the parent display label
     */
    private void notifyLinkClicked(@Nullable View view, Child child, String prefix) {
        // Fires only when the view is tagged and a listener is set. The element type is derived
        // from the child's section control type.
        if (view != null && view.getTag() != null && headerLinkListener != null) {
            headerLinkListener.onNoteAction(ElementType.fromValue(child.getSectionControlTypeID()), prefix, child.getSectionGroupID(), child.getValue());
        }
    }
}
