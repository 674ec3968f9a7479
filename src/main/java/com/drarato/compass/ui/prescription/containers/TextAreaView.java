/*
 * Edits a free-text note field bound to one child element and writes every change back to the
 * presenter. bind() configures the inflated EditText for the child's control type and takes its
 * hint from the first Placeholder child. It seeds the text from the child's value, or else the
 * presenter's stored section text, then attaches a watcher that calls updateSection on each
 * change. On tablets, tapping the field also reports the section group's header, or the group
 * itself, to the header click listener.
 */
package com.drarato.compass.ui.prescription.containers;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.drarato.compass.R;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.custom.ClearableEditText;
import com.drarato.compass.ui.note.presenter.NotePresenter;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.UiUtils;

public class TextAreaView extends LinearLayout {
    /**
     * Set once a header is reported and never reset, so on later taps of the same view the
     * fallback group report is skipped.
     */
    private boolean childSelected = false;

    public TextAreaView(DynamicContainerParameters params) {
        super(params.getContext());
        inflate(getContext(), R.layout.text_area_layout, this);
    }

    // Reports the header of the matching section group, or the group itself when it has no header.
    private void notifyNoteActionForTextArea(DynamicContainerParameters params, View v) {
        Child parent = null;
        // Needs the presenter to be a NotePresenter; the first top-level child with the same
        // section group ID is taken as the group.
        for (Child x : ((NotePresenter) params.getPresenter()).children) {
            if (x.getSectionGroupID().equals(params.getChild().getSectionGroupID())) {
                parent = x;
                break;
            }
        }

        if (parent != null) {
            for (Child th : parent.getChildren()) {
                if (ElementType.headerTypeIds.contains(th.getSectionControlTypeID())) {
                    childSelected = true;
                    params.getHeaderClickListener().onNoteAction(ElementType.fromValue(th.getSectionControlTypeID()), parent.getSectionName(), th.getSectionGroupID(), th.getValue());
                    break;
                }
            }
            if (!childSelected) {
                params.getHeaderClickListener().onNoteAction(ElementType.fromValue(parent.getSectionControlTypeID()), "", parent.getSectionGroupID(), parent.getValue());
            }
        }
    }

    private void bindClick(DynamicContainerParameters params, EditText commentEt) {

        if (UiUtils.isTablet(getContext())) {
            commentEt.setOnClickListener(v -> notifyNoteActionForTextArea(params, v));
        }
    }

    @NonNull
    public LinearLayout bind(DynamicContainerParameters params) {
        EditText commentEt = findViewById(R.id.notes_comment_et);
        Child child = params.getChild();
        // Casts the field to ClearableEditText; a plain TextArea always hides its clear icon.
        if (ElementType.TextArea.getValue()==child.getSectionControlTypeID()) {

           ((ClearableEditText) commentEt).setAlwaysHideClearIcon(true);
        }

        // The single-line clearable variant keeps one line and adds micro padding beside its
        // compound drawable.
        if (ElementType.SingleLineClearableTextArea.getValue() == child.getSectionControlTypeID()) {
            commentEt.setSingleLine();
            commentEt.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.padding_micro));
        }
        if (AndroidUtils.isNotEmpty(child.getChildren())) {
            for (Child x : child.getChildren()) {
                // Only the first Placeholder child supplies the hint.
                if (ElementType.Placeholder.getValue()==x.getSectionControlTypeID()) {
                    commentEt.setHint(x.getSectionName());
                    break;
                }
            }
        }
        // A non-empty child value takes precedence over the presenter's stored text for the
        // section ID. The cursor goes to the end, for example position 5 for a five-character
        // text, or to 0 when the text is null.
        String displayValue = params.getPresenter().getSectionName(child.getSectionID());
        if (!TextUtils.isEmpty(child.getValue())) {
            displayValue = child.getValue();
        }
        commentEt.setText(displayValue);
        commentEt.setSelection(displayValue == null ? 0 : displayValue.length());
        bindClick(params, commentEt);
        // Added after setText, so seeding the field does not itself trigger an updateSection call.
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                // Sends the full current text on each change, together with the section ID, the
                // non-null document detail ID and the model row ID.
                params.getPresenter().updateSection(child.getSectionID(), s.toString(), child.getNotNullDocumentDetailID(), child.getModelRowID());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return this;

    }
}
