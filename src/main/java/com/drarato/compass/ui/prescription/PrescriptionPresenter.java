/*
 * Declares what a prescription-screen presenter must provide on top of RequestPresenter: editing a
 * note's text, label and revised flag, updating section values, saving or resetting the form, and
 * resolving, selecting and listing Child sections. It adds no fields. Subclasses implement every
 * method except resetTracker, which clears the shared RequestQueue singleton's tracking for this
 * presenter's pageTracker.
 */
package com.drarato.compass.ui.prescription;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.RequestQueue;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.util.SchedulerTransformers;

import java.io.Serializable;
import java.util.List;

public abstract class PrescriptionPresenter extends RequestPresenter implements Serializable {
    @Override
    public void resetTracker() {
        // Resets the shared RequestQueue's tracking for this presenter's pageTracker.
        RequestQueue.getInstance().resetTracker(pageTracker);
    }
    public PrescriptionPresenter(Context context, PageTracker pageTracker, SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);
    }

    public abstract void setNoteText(String text);

    public abstract void setLabel(String label);

    public abstract void setRevised(boolean isRevised);

    public abstract void updateSection(int sectionType, String attributeSequence, int treeLevel, String userInput);

    public abstract void saveNote();

    public abstract Child resolveChild(Child child);

    /**
     * Implementations may return null when the section type has no name.
     */
    @Nullable
    public abstract String getSectionName(int sectionType);

    public abstract void resetForm();

    /**
     * Implementations must return a list, which may be empty but never null.
     */
    @NonNull
    public abstract List<Child> getChildList(Child section);

    public abstract String getSelectedLabel();

    public abstract void refreshView();

    public abstract void selectChild(Child child);
}
