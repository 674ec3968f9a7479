/*
 * Declares the data-binding class for the home tutorials layout. It has public fields for the
 * header, title, progress bar, nested ToolbarBinding, content frame and list, plus a bindable
 * VideoTutorialsViewModel variable. A subclass supplies setTutorials, and getTutorials returns
 * whatever is held in the protected field.
 */
package com.drarato.compass.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.ui.home.tutorials.VideoTutorialsViewModel;

public abstract class HomeTutorialsBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final TextView titleTv;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * A nested binding, not a view: the included layout's own fields are reached through it.
     */
    @NonNull
    public final ToolbarBinding emptyState;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final RecyclerView tutorialsList;

    /**
     * Protected so the subclass's setTutorials can write it; getTutorials reads it back.
     */
    @Bindable
    protected VideoTutorialsViewModel tutorials;

    /**
     * The first three arguments go straight to ViewDataBinding; the rest are stored as given.
     */
    protected HomeTutorialsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout rootView, LinearLayout headerLayout, TextView titleTv,
            ProgressBar progressBar, ToolbarBinding emptyState, FrameLayout contentFrame,
            RecyclerView tutorialsList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.titleTv = titleTv;
        this.progressBar = progressBar;
        this.emptyState = emptyState;
        this.contentFrame = contentFrame;
        this.tutorialsList = tutorialsList;
    }

    public abstract void setTutorials(@Nullable VideoTutorialsViewModel tutorials);

    @Nullable
    public VideoTutorialsViewModel getTutorials() {
        return tutorials;
    }
}
