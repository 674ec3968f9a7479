/*
 * Binds the histories screen: a NestedScrollView holding family and social history cards with
 * their titles, a last-updated label, a list, a progress bar and two included info blocks. bind
 * walks the required ids in a fixed order and stops at the first one that is absent. The includes
 * at non_renal_layout and renal_related_layout are each wrapped through RenalInfoBinding.bind as
 * soon as their container view is found. The resulting bindings are stored in place of raw views.
 * inflate always inflates detached and then hands the root to bind.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;

public final class FragmentHistoriesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView familyHistoryCard;

  @NonNull
  public final TextView familyHistoryTitle;

  @NonNull
  public final TextView lastUpdatedText;

  /**
   * A binding object for the included block, not a raw view; the block's own children are reached
   * through its fields.
   */
  @NonNull
  public final RenalInfoBinding nonRenalLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayoutCompat renalLayout;

  /**
   * Same binding type as nonRenalLayout, built from the second include at renal_related_layout.
   */
  @NonNull
  public final RenalInfoBinding renalRelatedLayout;

  @NonNull
  public final CardView socialHistoryCard;

  @NonNull
  public final TextView socialHistoryTitle;

  private FragmentHistoriesBinding(@NonNull NestedScrollView rootView,
      @NonNull CardView familyHistoryCard, @NonNull TextView familyHistoryTitle,
      @NonNull TextView lastUpdatedText, @NonNull RenalInfoBinding nonRenalLayout,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayoutCompat renalLayout, @NonNull RenalInfoBinding renalRelatedLayout,
      @NonNull CardView socialHistoryCard, @NonNull TextView socialHistoryTitle) {
    this.rootView = rootView;
    this.familyHistoryCard = familyHistoryCard;
    this.familyHistoryTitle = familyHistoryTitle;
    this.lastUpdatedText = lastUpdatedText;
    this.nonRenalLayout = nonRenalLayout;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.renalLayout = renalLayout;
    this.renalRelatedLayout = renalRelatedLayout;
    this.socialHistoryCard = socialHistoryCard;
    this.socialHistoryTitle = socialHistoryTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added with addView after inflation rather than by the inflater, so parent must
    // not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_histories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoriesBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, when a lookup returns null and the labelled block is
    // left, it holds the id whose name goes into the exception.
    int id;
    missingId: {
      id = R.id.family_history_cv;
      CardView familyHistoryCard = rootView.findViewById(id);
      if (familyHistoryCard == null) {
        break missingId;
      }

      id = R.id.family_history_title_tv;
      TextView familyHistoryTitle = rootView.findViewById(id);
      if (familyHistoryTitle == null) {
        break missingId;
      }

      id = R.id.last_updated_tv;
      TextView lastUpdatedText = rootView.findViewById(id);
      if (lastUpdatedText == null) {
        break missingId;
      }

      id = R.id.non_renal_layout;
      View nonRenalLayout = rootView.findViewById(id);
      if (nonRenalLayout == null) {
        break missingId;
      }
      // The include is wrapped right after its container is found, so the binding object, not the
      // view, is what reaches the constructor below.
      RenalInfoBinding binding_nonRenalLayout = RenalInfoBinding.bind(nonRenalLayout);

      id = R.id.progress_bar_histories;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.renal_ll;
      LinearLayoutCompat renalLayout = rootView.findViewById(id);
      if (renalLayout == null) {
        break missingId;
      }

      id = R.id.renal_related_layout;
      View renalRelatedLayout = rootView.findViewById(id);
      if (renalRelatedLayout == null) {
        break missingId;
      }
      // Wrapped the same way as the first include, giving two independent RenalInfoBinding
      // instances over two separate subtrees.
      RenalInfoBinding binding_renalRelatedLayout = RenalInfoBinding.bind(renalRelatedLayout);

      id = R.id.social_history_cv;
      CardView socialHistoryCard = rootView.findViewById(id);
      if (socialHistoryCard == null) {
        break missingId;
      }

      id = R.id.social_history_title_tv;
      TextView socialHistoryTitle = rootView.findViewById(id);
      if (socialHistoryTitle == null) {
        break missingId;
      }

      // The root must be a NestedScrollView; any other root type throws ClassCastException here.
      return new FragmentHistoriesBinding((NestedScrollView) rootView, familyHistoryCard,
          familyHistoryTitle, lastUpdatedText, binding_nonRenalLayout, progressBar, recyclerView,
          renalLayout, binding_renalRelatedLayout, socialHistoryCard, socialHistoryTitle);
    }
    // getResourceName turns the numeric id into its readable package:type/name form, so an absent
    // social_history_title_tv is reported by that name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
