/*
 * Holds typed references to the progress bar, tab strip and pager inside the treatments-details
 * layout, whose root is a RelativeLayout. A caller either uses inflate, which always inflates
 * detached and then optionally adds the root to the parent, or passes an existing view to bind.
 * bind looks up each required child by id and stops at the first absent one with a
 * NullPointerException naming that id.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.drarato.compass.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHhdTreatmentsDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentHhdTreatmentsDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHhdTreatmentsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards keeps the inflated view itself as root, which is
    // what bind casts; when attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.fragment_hhd_treatments_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHhdTreatmentsDetailsBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so after a break it still holds the id of the missing
    // view for the error message below.
    int id;
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type fails here with a
      // ClassCastException rather than the missing-id error.
      return new FragmentHhdTreatmentsDetailsBinding((RelativeLayout) rootView, progressBar,
          tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
