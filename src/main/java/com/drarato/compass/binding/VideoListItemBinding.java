/*
 * Defines the data-binding contract for a video list row: three bound views (description,
 * thumbnail, name) plus a bindable Video variable that a subclass fills through setVideo. Both
 * inflate overloads end in ViewDataBinding.inflateInternal with the video_list_item layout. The
 * shorter overload passes DataBindingUtil's default component.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brightcove.player.model.Video;
import com.drarato.compass.R;

public abstract class VideoListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView name;

  /**
   * The last Video passed to setVideo, read by the subclass when it rebinds; it may be null.
   */
  @Bindable
  protected Video mVideo;

  protected VideoListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView description, ImageView thumbnail, TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.thumbnail = thumbnail;
    this.name = name;
  }

  /**
   * Implementations store the video and schedule a rebind rather than touching the views directly.
   */
  public abstract void setVideo(@Nullable Video video);

  @NonNull
  public static VideoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VideoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The class is abstract, so the object inflateInternal returns is an instance of a concrete
    // subclass for this layout.
    return ViewDataBinding.<VideoListItemBinding>inflateInternal(inflater, R.layout.video_list_item, root, attachToRoot, component);
  }
}
