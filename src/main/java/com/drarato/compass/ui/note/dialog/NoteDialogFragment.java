/*
 * A dialog fragment whose title, description and button labels travel in its arguments bundle. The
 * title is read back when the view is built. On resume, a tablet showing the discard-note title is
 * resized to a fixed 420 dp width and centred before the superclass resume runs.
 */
package com.drarato.compass.ui.note.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.util.UiUtils;

public class NoteDialogFragment extends ActionDialogFragment implements View.OnClickListener {

    @Nullable
    private String dialogTitle;

    /**
     * Only "dialog_title" is read back in this class; the description and button keys are stored
     * but not read here.
     */
    @NonNull
    public static NoteDialogFragment newInstance(String title, String description, String pButton, String nButton) {

        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        args.putString("dialog_desc", description);
        args.putString("dialog_positive_btn", pButton);
        args.putString("dialog_negative_btn", nButton);

        NoteDialogFragment newDialog = new NoteDialogFragment();
        newDialog.setArguments(args);
        return newDialog;
    }

    /**
     * The dp value is converted to pixels and cast to int, which truncates any fractional pixel;
     * getDialog() and its window must already exist, which is why the only caller is onResume.
     */
    private void applyCenteredWidth() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) UiUtils.dpToPx(getContext(), 420f);
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // onResume calls equals on dialogTitle when tablet is true, so "dialog_title" must not be null
        // for tablets.
        dialogTitle = getArguments().getString("dialog_title");

        // attachToRoot is false: the container only supplies layout params, and the fragment
        // framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_note_dialog,container,false);

    }

    @Override
    public void onResume() {

        if (tablet && dialogTitle.equals(getString(R.string.discard_note))) {
            applyCenteredWidth();
        }
        super.onResume();
    }
}
