/*
 * Holds typed references to the views of the unsigned-orders fragment layout. These are a search
 * view, order-count and select-all texts, a sign-or-refuse banner, a swipe-to-refresh wrapper, the
 * order list, a progress overlay, and an empty-state group with an icon and text. inflate builds
 * R.layout.fragment_unsigned_orders and passes its root to bind. bind resolves ten child IDs in a
 * fixed order and builds the binding through the private constructor only when all of them
 * resolve. The RelativeLayout root is exposed both through getRoot and as the public container
 * field.
 */
package com.drarato.compass.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.drarato.compass.R;
import com.drarato.compass.ui.custom.SignOrRefuseOrderView;

public final class UnsignedOrdersFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView noOrderIcon;

  @NonNull
  public final LinearLayout noOrderLayout;

  @NonNull
  public final TextView noOrderText;

  @NonNull
  public final TextView orderCountText;

  /**
   * The root object itself, set from the cast in bind; unsignedOrderLayout is a separate child
   * layout.
   */
  @NonNull
  public final RelativeLayout container;

  /**
   * A FrameLayout found under the progress_bar ID, so callers get a container view here, not a
   * ProgressBar.
   */
  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView selectAllText;

  @NonNull
  public final SignOrRefuseOrderView signOrderBanner;

  /**
   * Looked up in bind by the ID swipe_to_refresh_layout, whose name differs from this field's.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final RelativeLayout unsignedOrderLayout;

  @NonNull
  public final RecyclerView unsignedOrderRecyclerView;

  /**
   * Takes thirteen parameters in a fixed order, and bind passes them by position. Swapping two
   * adjacent arguments of the same type, such as the TextViews, would still compile but bind the
   * wrong views.
   */
  private UnsignedOrdersFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView noOrderIcon, @NonNull LinearLayout noOrderLayout,
      @NonNull TextView noOrderText, @NonNull TextView orderCountText,
      @NonNull RelativeLayout container, @NonNull FrameLayout progressBar,
      @NonNull SearchView searchView, @NonNull TextView selectAllText,
      @NonNull SignOrRefuseOrderView signOrderBanner,
      @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull RelativeLayout unsignedOrderLayout,
      @NonNull RecyclerView unsignedOrderRecyclerView) {
    this.rootView = rootView;
    this.noOrderIcon = noOrderIcon;
    this.noOrderLayout = noOrderLayout;
    this.noOrderText = noOrderText;
    this.orderCountText = orderCountText;
    this.container = container;
    this.progressBar = progressBar;
    this.searchView = searchView;
    this.selectAllText = selectAllText;
    this.signOrderBanner = signOrderBanner;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.unsignedOrderLayout = unsignedOrderLayout;
    this.unsignedOrderRecyclerView = unsignedOrderRecyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnsignedOrdersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root that bind needs. The manual addView that
    // follows requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_unsigned_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnsignedOrdersFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups share one exit: any null breaks out with id naming that view.
    missingId: {
      id = R.id.no_order_iv;
      ImageView noOrderIcon = rootView.findViewById(id);
      if (noOrderIcon == null) {
        break missingId;
      }

      id = R.id.no_order_layout;
      LinearLayout noOrderLayout = rootView.findViewById(id);
      if (noOrderLayout == null) {
        break missingId;
      }

      id = R.id.no_order_tv;
      TextView noOrderText = rootView.findViewById(id);
      if (noOrderText == null) {
        break missingId;
      }

      id = R.id.order_count_tv;
      TextView orderCountText = rootView.findViewById(id);
      if (orderCountText == null) {
        break missingId;
      }

      // The root cast runs after four lookups; a root of the wrong type throws ClassCastException
      // instead of the missing-view error.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.progress_bar;
      FrameLayout progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = rootView.findViewById(id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.select_all_tv;
      TextView selectAllText = rootView.findViewById(id);
      if (selectAllText == null) {
        break missingId;
      }

      id = R.id.sign_order_banner;
      // Typed as SignOrRefuseOrderView, so a view of another class under this ID fails the typed
      // lookup with ClassCastException.
      SignOrRefuseOrderView signOrderBanner = rootView.findViewById(id);
      if (signOrderBanner == null) {
        break missingId;
      }

      id = R.id.swipe_to_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.unsigned_order_layout;
      RelativeLayout unsignedOrderLayout = rootView.findViewById(id);
      if (unsignedOrderLayout == null) {
        break missingId;
      }

      id = R.id.unsigned_order_recycler_view;
      RecyclerView unsignedOrderRecyclerView = rootView.findViewById(id);
      if (unsignedOrderRecyclerView == null) {
        break missingId;
      }

      // The first argument and container are the same cast root object, so getRoot and container
      // always return the same view.
      return new UnsignedOrdersFragmentBinding((RelativeLayout) rootView, noOrderIcon, noOrderLayout,
          noOrderText, orderCountText, container, progressBar, searchView, selectAllText,
          signOrderBanner, swipeRefreshLayout, unsignedOrderLayout, unsignedOrderRecyclerView);
    }
    // For example, if only unsigned_order_recycler_view is absent, all nine earlier lookups pass
    // and the message names that ID. When several views are absent, only the first in this order
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
