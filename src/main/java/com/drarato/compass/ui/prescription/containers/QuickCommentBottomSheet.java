/*
 * Shows a Material bottom sheet that lists the sub-sections of the model's Child, each built by
 * DynamicViewFactory. Its two buttons act on the shared presenter, notify the ActionListener and
 * close the sheet. onViewCreated binds the views, wires the buttons and then calls
 * populateDetails, which needs detailsLayout to be set. Sheet height is set during global layout:
 * phones use a share of the screen height given by peekRatio, and tablets use a fixed dimension.
 * Opening the sheet and each button press log a section event through CrashlyticsLogger.
 */
package com.drarato.compass.ui.prescription.containers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class QuickCommentBottomSheet extends BottomSheetDialogFragment {
    /**
     * Share of the display height used as both sheet height and peek height on phones. On a 2000
     * px tall display the height becomes (int)(2000 × 0.6409396) = 1281.
     */
    private final double peekRatio = 0.6409396;
    private DynamicContainerParameters model;
    private ActionListener listener;
    private View rootView;
    private BottomSheetBehavior behavior;
    private LinearLayout detailsLayout;
    private Button applyButton;
    private Button cancelButton;

    public QuickCommentBottomSheet(DynamicContainerParameters model, ActionListener listener) {
        this.model = model;
        this.listener = listener;
    }

    private void onApplyClicked(View view) {
        model.getPresenter().resetForm();
        listener.onAction();
        // dismissAllowingStateLoss lets the sheet close even after the host has saved its instance
        // state, instead of throwing.
        dismissAllowingStateLoss();
        CrashlyticsLogger.logSectionEvent("note", "note", "button", getString(R.string.apply));
    }

    private void onCancelClicked(View view) {
        model.getPresenter().saveNote();
        listener.onAction();
        dismissAllowingStateLoss();
        CrashlyticsLogger.logSectionEvent("note", "note", "button", getString(R.string.cancel));
    }

    /**
     * Does nothing when the fragment is not attached. Each sub-section is built by
     * DynamicViewFactory with the parent section's type, and added in order.
     */
    public void populateDetails() {
        if (getContext() != null) {
            // The presenter is marked revised as soon as the details are shown, before either
            // button is pressed.
            model.getPresenter().setRevised(true);
            for (Child subSection : model.getChild().getChildren()){
                View view = DynamicViewFactory.createView(model.copy(getContext(), ElementType.fromValue(subSection.getSectionControlTypeID()), subSection, ElementType.fromValue(model.getChild().getSectionControlTypeID()), model.getPresenter(), null, null, "", null,model.getPageLoadTracker()));
                // A View can have only one parent, and addView throws IllegalStateException when
                // the factory hands back a view that is already attached elsewhere.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                detailsLayout.addView(view);
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass result is discarded. The sheet's own layout is inflated against container
        // without attaching it, as a Fragment's view must be.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_quick_comment_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.bottom_sheet);
        detailsLayout = view.findViewById(R.id.details_layout);
        applyButton = view.findViewById(R.id.apply_filter_tv);
        cancelButton = view.findViewById(R.id.cancel_tv);
        applyButton.setOnClickListener(this::onApplyClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        // Must run after detailsLayout is bound, because populateDetails adds views to it.
        populateDetails();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Phones get a peeking sheet sized to the screen; tablets a fixed height
                if (!UiUtils.isTablet(getContext())) {
                    // Removing the listener on its first call makes the phone sizing happen once.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // design_bottom_sheet is the Material container inside the dialog that carries
                    // the BottomSheetBehavior.
                    FrameLayout bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
                    behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setHideable(true);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.height = (int) (UiUtils.getDisplayMetrics(getContext()).heightPixels * peekRatio);
                    // Peek height equals the sheet height, so the collapsed state shows the whole
                    // sheet.
                    behavior.setPeekHeight(layoutParams.height);
                    rootView.setLayoutParams(layoutParams);
                } else {
                    // This branch keeps the listener, so the tablet height is applied again on
                    // every global layout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.filter_dialog_size);
                    rootView.setLayoutParams(layoutParams);
                }
            }
        });
        CrashlyticsLogger.logSectionEvent("note", "note", "dropdown", getString(R.string.quick_comments));
    }

    public interface ActionListener {
        void onAction();
    }
}
