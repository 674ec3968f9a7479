/*
 * Implements the video row binding. setVideo stores the Video, marks a dirty bit and schedules a
 * rebind. executeBindings later copies the video's name, description and thumbnail URI string into
 * the three views. Dirty state lives in mDirtyFlags and is read and written while synchronized on
 * this. Bit 0x1 is set by setVideo and bit 0x2 by invalidateAll, and either bit causes a full
 * refresh of all three views.
 */
package com.drarato.compass.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brightcove.player.model.Video;

import java.net.URI;

public class VideoListItemBindingImpl extends VideoListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    @NonNull
    private final LinearLayout mboundView0;

    public VideoListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views from the root into an array; the private constructor reads
        // slot 0 as the LinearLayout root, 1 as thumbnail, 2 as name and 3 as description.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private VideoListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed here is the count of observed local fields, which is why onFieldChange has
        // nothing to handle.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        // Tags are cleared on each bound view, and setRootTag then associates this binding with
        // the root view.
        this.description.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.thumbnail.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // Setting the 0x2 bit here means the first executeBindings fills the views even if
        // setVideo is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, so a pending 0x1 bit is replaced; no update is lost
                // because either bit triggers the same full refresh.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True between a setVideo or invalidateAll and the next executeBindings, which clears
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the only one this binding accepts; any other id leaves state unchanged
        // and returns false.
        if (1 == variableId) {
            setVideo((Video) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideo(@Nullable Video Video) {
        this.mVideo = Video;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers hear of property 1 first, then requestRebind schedules executeBindings instead
        // of updating the views here.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed local fields, no field change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are snapshotted and cleared under the lock, so a setVideo arriving during the
            // view updates sets a fresh bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String videoName = null;
        Video video = mVideo;
        String videoDescription = null;
        String videoThumbnailObjectToString = null;
        URI videoThumbnail = null;

        // Example: after setVideo, dirtyFlags is 0x1 and 0x1 & 0x3 is non-zero, so the values are
        // read; with a null video all three stay null and the views receive null text and a null
        // image URL.
        if ((dirtyFlags & 0x3L) != 0) {

                if (video != null) {
                    videoName = video.getName();
                    videoDescription = video.getDescription();
                    videoThumbnail = video.getThumbnail();
                }

                // Converted only when present, so a video without a thumbnail passes null to
                // loadImage.
                if (videoThumbnail != null) {
                    videoThumbnailObjectToString = videoThumbnail.toString();
                }
        }
        // Uses the same 0x3 mask as the read step, so values are applied exactly when they were
        // just recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.description, videoDescription);
            com.drarato.compass.util.binding.ImageBindingAdapter.loadImage(this.thumbnail, videoThumbnailObjectToString);
            TextViewBindingAdapter.setText(this.name, videoName);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then overwrites it with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): video
        flag 1 (0x2L): null
    flag mapping end*/
}
