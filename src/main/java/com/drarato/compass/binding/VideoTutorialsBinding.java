/*
 * A data binding class for the video tutorials screen that shows or hides the header, progress bar
 * and list from two LiveData booleans on the view model. Setting the view model, or a change in
 * either LiveData, sets a bit in dirtyFlags and requests a rebind. executeBindings later takes and
 * clears the bits under a lock, re-registers the LiveData observers and updates only the views
 * tied to the set bits. invalidateAll marks everything for the first pass.
 */
package com.drarato.compass.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.BR;
import com.drarato.compass.R;
import com.drarato.compass.ui.home.tutorials.VideoTutorialsViewModel;
import com.drarato.compass.util.binding.VisibilityBindingAdapter;

public class VideoTutorialsBinding extends HomeTutorialsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These views have no binding expressions but are still exposed: the map gives each id its
        // slot in the eight-slot array from mapBindings, so toolbar, no_videos_tv and
        // video_box_layout land in slots 5 to 7, which the constructor reads.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.no_videos_tv, 6);
        sViewsWithIds.put(R.id.video_box_layout, 7);
    }

    @NonNull
    private final RelativeLayout rootLayout;
    // Bit 0: loading LiveData, bit 1: empty state LiveData, bit 2: view model, bit 3: full rebind.
    private long dirtyFlags;

    public VideoTutorialsBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 8, sIncludes, sViewsWithIds));
    }

    private VideoTutorialsBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 2, (RelativeLayout) bindings[0], (LinearLayout) bindings[3],
                (TextView) bindings[6], (ProgressBar) bindings[4],
                bindings[5] != null ? ToolbarBinding.bind((View) bindings[5]) : null,
                (FrameLayout) bindings[7],
                (RecyclerView) bindings[2]);

        this.dirtyFlags = -1L;

        // Clears the tags the layout carried for binding lookups, after mapBindings has already
        // used them to fill the array.
        this.rootView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.headerLayout.setTag(null);
        this.progressBar.setTag(null);
        this.tutorialsList.setTag(null);

        setRootTag(root);
        // Sets dirtyFlags to 8, the full-rebind bit, so the first executeBindings refreshes every
        // view.
        invalidateAll();
    }

    /**
     * Called for slot 0, the loading LiveData registered in executeBindings; only BR._all
     * notifications count, and returning true tells the framework to rebind.
     */
    private boolean onFirstLiveDataChanged(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        return true;
    }

    private boolean onSecondLiveDataChanged(MutableLiveData<Boolean> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        return true;
    }

    @Override
    public void setTutorials(@Nullable VideoTutorialsViewModel viewModel) {
        this.tutorials = viewModel;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the same lock the setters use, so a flag set while the
            // views below are updated is kept for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        VideoTutorialsViewModel viewModel = this.tutorials;
        LiveData<Boolean> liveData1 = null;
        LiveData<Boolean> liveData2 = null;
        Boolean liveData1Value = null;
        boolean notLiveData1Value = false;
        Boolean liveData2Value = null;
        if ((dirtyFlags & 15) != 0) {

            // 13 is bits 0, 2 and 3: loading changed, view model replaced, or full rebind. For
            // example, an empty-state change alone sets 2, and 2 & 13 is 0, so the loading
            // observer and its two views are left untouched.
            if ((dirtyFlags & 13) != 0) {
                if (viewModel != null) {
                    liveData2 = viewModel.getLoadingLiveData();
                }
                // Registering slot 0 again on each pass moves the observer to the current view
                // model's LiveData; a null model or LiveData leaves no observer in that slot.
                updateLiveDataRegistration(0, liveData2);

                liveData2Value = liveData2 != null ? liveData2.getValue() : null;
                // safeUnbox maps a null value to false, so while loading has no value the list is
                // passed true and the progress bar is passed null.
                notLiveData1Value = !ViewDataBinding.safeUnbox(liveData2Value);
            }
            if ((dirtyFlags & 14) != 0) {
                if (viewModel != null) {
                    liveData1 = viewModel.getEmptyState();
                }
                updateLiveDataRegistration(1, liveData1);

                liveData1Value = liveData1 != null ? liveData1.getValue() : null;
            }
        }
        if ((dirtyFlags & 14) != 0) {
            VisibilityBindingAdapter.applyVisibility(this.headerLayout, liveData1Value);
        }
        if ((dirtyFlags & 13) != 0) {
            VisibilityBindingAdapter.applyVisibility(this.progressBar, liveData2Value);
            VisibilityBindingAdapter.applyVisibility(this.tutorialsList, notLiveData1Value);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onFirstLiveDataChanged((MutableLiveData<Boolean>) object, fieldId);
            case 1:
                return onSecondLiveDataChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setTutorials((VideoTutorialsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
