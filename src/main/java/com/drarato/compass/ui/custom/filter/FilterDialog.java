/*
 * Shows one of eight filter pickers and reports the result to listeners set by the host: on phones
 * it is a bottom sheet, and on tablets a floating dialog anchored to a view. The integer
 * "selected_filter" argument picks which picker. onCreateView builds a FilterPresenter and then
 * reads the arguments into the lists, so the presenter must exist before readArguments runs.
 * onViewCreated binds the views, builds the matching adapter and schedules the sizing of the
 * sheet. The current selections live in the presenter's map, which the adapters change through the
 * listener methods here. Tapping apply runs applyFilter, which picks the listener callback and
 * decides whether the dialog closes.
 */
package com.drarato.compass.ui.custom.filter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.network.response.patientdetail.PendedOrdersResponse;
import com.drarato.compass.network.response.provider.ProviderReturnObject;
import com.drarato.compass.ui.BaseActivity;
import com.drarato.compass.ui.adapters.AkiCauseFilterAdapter;
import com.drarato.compass.ui.home.patients.presenter.LocationFilterItem;
import com.drarato.compass.ui.home.patients.presenter.ShiftFilterItem;
import com.drarato.compass.ui.filter.adapter.LocationFilterAdapter;
import com.drarato.compass.ui.filter.adapter.ProviderFilterAdapter;
import com.drarato.compass.ui.filter.adapter.RefineFilterAdapter;
import com.drarato.compass.ui.filter.adapter.ScheduleFilterAdapter;
import com.drarato.compass.ui.filter.adapter.ShiftFilterAdapter;
import com.drarato.compass.ui.locations.view.LocationsScreen;
import com.drarato.compass.ui.patientdetails.pendedorders.OrderingPhysicianAdapter;
import com.drarato.compass.ui.prescription.containers.SelectableItem;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Codes for selectedFilter used throughout: 0 attending providers, 1 locations, 2 schedule, 3
 * shifts, 4 refine, 5 unsigned-order sort, 6 ordering physicians, 7 causes of AKI. Each code picks
 * an adapter in setupAdapter and a branch in applyFilter.
 */
public class FilterDialog extends BottomSheetDialogFragment implements View.OnClickListener, ShiftFilterAdapter.FilterItemSelectedListener, OrderingPhysicianAdapter.OnUncheckListener, LocationFilterAdapter.FavoriteLocationListener, LocationsScreen {

    private String analyticsSectionName;
    private String analyticsPageName;
    private String pageLoadTrackerPageName;
    private RecyclerView optionsList;
    @Nullable
    private FilterPresenter presenter;
    @NonNull
    private ArrayList<ProviderReturnObject> providers = new ArrayList<>();
    @NonNull
    private List<LocationFilterItem> locations = new ArrayList<>();
    private List<PendedOrdersResponse.Provider> orderingPhysicians = new ArrayList<>();
    private List<SelectableItem> akiCauses = new ArrayList<>();
    private List<ShiftFilterItem> shifts = new ArrayList<>();
    /**
     * Read from the "selected_filter" argument. It is 0 (providers) when the bundle lacks that
     * key, because Bundle.getInt returns 0 for a missing key.
     */
    private int selectedFilter;
    private FilterDialog.FilterDialogListener filterListener;
    private FilterDialog.PhysicianFilterListener physicianListener;
    private FilterDialog.CauseOfAkiListener causeListener;
    private TextView titleView;
    /**
     * Screen coordinates of the view passed to showAt. On tablets they become the window's x and y
     * under START|TOP gravity.
     */
    private float anchorX;
    private float anchorY;
    /**
     * Caps how many rows the sheet height is sized for; rows beyond the cap are reached by
     * scrolling the list.
     */
    private int maxVisibleItems = 5;
    private View progressView;
    private TextView applyButton;
    private TextView noDataView;
    @Nullable
    private RecyclerView.Adapter adapter;
    private TextView cancelButton;
    private Button resetButton;
    private RelativeLayout bottomSheet;
    private View filterHeader;
    private View bottomLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    @NonNull
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    /**
     * Posts the height calculation to the list's queue so it runs on a later turn of the UI
     * thread, once rows can be measured. The fallback height comes from the filter_dialog_size
     * dimension passed through UiUtils.dpToPx and is used when no row exists yet.
     */
    private void postSheetHeight(FrameLayout.LayoutParams params, int chromeHeight, BottomSheetBehavior behavior) {
        int fallbackHeight = (int) UiUtils.dpToPx(getContext(), getContext().getResources().getDimension(R.dimen.filter_dialog_size));
        optionsList.post(() -> applySheetHeight(chromeHeight, fallbackHeight, params, behavior));
    }

    /**
     * Attaches to the dialog's Material bottom sheet container, makes it hideable and sizes it.
     * The sort filter (5) gets a fixed height from a dimension; every other filter gets a height
     * computed later from its rows. The peek height set here uses the current params height; in
     * the posted case applySheetHeight sets the peek height again once the real height is known.
     */
    private void setupPhoneLayout() {
        FrameLayout counfigurationEventsLayout = getDialog().findViewById(R.id.design_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(counfigurationEventsLayout);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomSheet.getLayoutParams();

        if(selectedFilter == 5) {
            params.height = (int) UiUtils.dpToPx(getContext(), getContext().getResources().getDimension(R.dimen.unsigned_filter_dialog_height));
        } else {
            postSheetHeight(params, sheetChromeHeight(), bottomSheetBehavior);
        }

        bottomSheetBehavior.setPeekHeight(params.height);
        bottomSheet.setLayoutParams(params);
    }

    /**
     * Runs from three places: the one-shot global layout listener, the post at the end of
     * setupAdapter, and refresh. It returns early once the fragment has no context, which covers
     * posts that run after the fragment is detached.
     */
    private void updateLayout() {
        if (getContext() == null) {
            return;
        }

        if (!UiUtils.isTablet(getContext())) {
            setupPhoneLayout();
        } else {
            setupTabletLayout();
        }
    }

    /**
     * Decides what tapping apply does from selectedFilter and the selection map. Providers (0)
     * with no loaded providers just close. An empty map shows a toast, with these exceptions:
     * refine (4) applies an empty map, shifts (3) apply when any shift is checked, and physicians
     * (6) or causes (7) hand their whole lists to their listeners. Every other case closes and
     * reports: shifts go to onShiftsApplied, a chosen location is stored and sent to
     * onLocationApplied, and the rest go to onFiltersApplied.
     */
    private void applyFilter(Map<String, String> filterMap) {
        if(selectedFilter == 0 && AndroidUtils.isNullOrEmpty(providers)) {

            dismiss();

        } else if(filterMap.isEmpty() && ((selectedFilter != 4) &&
                (selectedFilter != 3 || AndroidUtils.isNullOrEmpty(((ShiftFilterAdapter)adapter).getCheckedShifts())))) {

            if(selectedFilter == 6) {

                physicianListener.onPhysiciansSelected(orderingPhysicians);
                dismiss();
            } else if(selectedFilter == 7) {
                causeListener.onCausesSelected(akiCauses);
                dismiss();

            } else {
                Toast.makeText(getContext(), R.string.select_atleast_one_option, Toast.LENGTH_SHORT).show();
            }

        } else {

            dismiss();

            if(selectedFilter == 3) {

                // For shifts, the checked items come from the adapter rather than from the
                // presenter map.
                filterListener.onShiftsApplied(((ShiftFilterAdapter)adapter).getCheckedShifts());
            } else if (selectedFilter == 1 && !filterMap.isEmpty()) {
                LocationFilterItem selectedLocation = ((LocationFilterAdapter) adapter).getSelectedItem();
                // Saves the location's filter key and id in AppSession before notifying the
                // listener, so the session already holds the choice when the host reacts.
                presenter.storeLocationSelection(((LocationFilterAdapter) adapter).getFilterKey(selectedLocation), selectedLocation.getId());
                filterListener.onLocationApplied(selectedLocation);
                dismiss();
            } else {
                filterListener.onFiltersApplied(filterMap, selectedFilter);
            }
        }
    }

    /**
     * Called with whether any location is selected. When none is, the cancel button is hidden and
     * the apply button gets a normal left margin in its place; passing true leaves the layout
     * unchanged.
     */
    private void updateApplyButtonMargin(boolean enable) {
        if (!enable) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) applyButton.getLayoutParams();
            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_normal);
            applyButton.setLayoutParams(layoutParams);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the bundle into fields and into the presenter, so it must run after onCreateView
     * builds the presenter. Only the list that matches selectedFilter is loaded, and a null list
     * leaves that field empty.
     */
    private void readArguments() {
        if (getArguments() != null) {
            analyticsPageName = getArguments().getString("analytics_page_name");
            analyticsSectionName = getArguments().getString("analytics_section_name");
            pageLoadTrackerPageName = getArguments().getString("page_load_tracker_page_name");
            selectedFilter = getArguments().getInt("selected_filter");
            // This flag is passed to LocationFilterAdapter and is also used by onFilterAdded as
            // addFilter's isLocationList argument, which makes each new selection replace all the
            // others.
            presenter.setFavoritesEnabled(getArguments().getBoolean("isCompNote"));

            switch (selectedFilter) {
                case 0:

                    ArrayList<ProviderReturnObject> providerArrayList = getArguments().getParcelableArrayList("filter_providers_values");
                    if (providerArrayList != null) {
                        providers.addAll(providerArrayList);
                    }
                    break;
                case 1:

                    ArrayList<LocationFilterItem> locationsArrayList = getArguments().getParcelableArrayList("filter_locations_values");
                    if (locationsArrayList != null) {
                        locations.addAll(locationsArrayList);
                    }
                    break;
                case 3:

                    ArrayList<ShiftFilterItem> shiftArrayList = getArguments().getParcelableArrayList("filter_shifts_values");
                    if (shiftArrayList != null) {
                        shifts.addAll(shiftArrayList);
                    }
                    break;
                case 6:

                    ArrayList<PendedOrdersResponse.Provider> orderingPhysicianArray = (ArrayList) getArguments().getParcelableArrayList("ordering_physician");
                    if (orderingPhysicianArray != null) {
                        orderingPhysicians.addAll(orderingPhysicianArray);
                    }
                    break;
                case 7:

                    ArrayList<SelectableItem> akiCausesArray = (ArrayList) getArguments().getParcelableArrayList("cause_of_aki");
                    if (akiCausesArray != null) {
                        akiCauses.addAll(akiCausesArray);
                    }
                    break;
                default:
                    break;
            }

            // "filter_selected_filters" holds either a selection map, which replaces the
            // presenter's selections, or otherwise a shift list.
            Serializable serializable = getArguments().getSerializable("filter_selected_filters");
            if (serializable != null) {
                if (serializable instanceof Map) {
                    presenter.setSelections((Map<String, String>) serializable);
                } else {
                    // A non-map value is cast to a shift list, and the object from the bundle
                    // becomes the field itself, replacing anything read from
                    // "filter_shifts_values".
                    shifts = (List<ShiftFilterItem>) serializable;
                }
            }
        }
    }


    /**
     * Combined height of the header and the bottom button bar. These are measured values, so the
     * result is only meaningful after both views have been laid out.
     */
    private int sheetChromeHeight() {
        return filterHeader.getHeight() + bottomLayout.getHeight();
    }

    /**
     * Linear scan over the list; returns false for an empty list.
     */
    private boolean hasSelection(List<LocationFilterItem> locations) {
        for (LocationFilterItem location : locations) {
            if (location.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the views, hides the no-data text, installs the adapter and wires the three buttons.
     * The global layout listener removes itself first, so it calls updateLayout only once, after
     * the header and bottom bar have real heights.
     */
    private void bindViews(@NonNull View view) {
        optionsList = view.findViewById(R.id.filter_options_list);
        titleView = view.findViewById(R.id.filter_title_tv);
        noDataView = view.findViewById(R.id.no_data_tv);
        filterHeader = view.findViewById(R.id.filter_header);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        resetButton = view.findViewById(R.id.filter_reset_button);
        bottomSheet = view.findViewById(R.id.bottom_sheet);

        noDataView.setVisibility(View.GONE);

        optionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        optionsList.setNestedScrollingEnabled(true);

        progressView = view.findViewById(R.id.filter_progress);

        applyButton = view.findViewById(R.id.apply_filter_tv);
        cancelButton = view.findViewById(R.id.cancel_tv);

        // setupAdapter uses progressView and titleView, so this call must come after those
        // lookups.
        setupAdapter(optionsList);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout();
            }
        });

        cancelButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    /**
     * Builds the adapter for selectedFilter, sets the title and, for some filters, hides the
     * spinner. Most adapters receive this dialog as their listener and the presenter's own
     * selection map, so selection changes made by the rows land in the presenter. Providers and
     * locations keep the spinner only while their list is empty. Shifts never hide it here,
     * leaving that to refresh or showNoData.
     */
    private void setupAdapter(@NonNull RecyclerView listLayout) {
        Map<String, String> selections = presenter.getSelections();
        String title = null;

        switch (selectedFilter) {
            case 0:
                if (!AndroidUtils.isNullOrEmpty(providers)) {
                    progressView.setVisibility(View.GONE);
                }
                adapter = new ProviderFilterAdapter(providers, this, selections);
                title = getString(R.string.attending_physician);
                break;
            case 1:
                if (!AndroidUtils.isNullOrEmpty(locations)) {
                    progressView.setVisibility(View.GONE);
                }

                adapter = new LocationFilterAdapter(locations, this, selections, presenter.isFavoritesEnabled(), this);

                title = getString(R.string.location_filter_title);
                // The reset button is made visible only for locations, which matches onClick
                // casting the adapter to LocationFilterAdapter when reset is tapped.
                resetButton.setVisibility(View.VISIBLE);
                updateApplyButtonMargin(hasSelection(locations));
                break;

            case 2:
                progressView.setVisibility(View.GONE);
                String[] scheduleOptions = getResources().getStringArray(R.array.schedule_filter_options);
                adapter = new ScheduleFilterAdapter(scheduleOptions, this, selections);
                title = getString(R.string.schedule);
                break;
            case 3:
                adapter = new ShiftFilterAdapter(shifts, this);
                title = getString(R.string.shift);
                break;
            case 4:
                progressView.setVisibility(View.GONE);
                adapter = new RefineFilterAdapter(getActivity(), this, selections);
                title = getString(R.string.filter);
                break;
            case 5:
                progressView.setVisibility(View.GONE);
                // The sort filter defaults to key "0" with "Oldest to Newest". Because selections
                // is the presenter's own map, this default is also what apply sends.
                if (selections.size() == 0) {
                    selections.put(String.valueOf(0), "Oldest to Newest");
                }
                String[] unsignedOptions = getResources().getStringArray(R.array.unsigned_order_filter_options);
                adapter = new ScheduleFilterAdapter(unsignedOptions, this, selections);
                title = getString(R.string.sort);
                break;
            case 6:
                progressView.setVisibility(View.GONE);
                adapter = new OrderingPhysicianAdapter(orderingPhysicians, this);
                title = getString(R.string.ordering_physician_title);
                break;
            case 7:
                progressView.setVisibility(View.GONE);
                adapter = new AkiCauseFilterAdapter(akiCauses, this);
                title = getString(R.string.cause_of_aki);
            default:
                break;
        }

        titleView.setText(title);
        listLayout.setAdapter(adapter);
        // Sizing is posted so it runs after the list has had a chance to lay out its first rows.
        listLayout.post(() -> FilterDialog.this.updateLayout());
    }

    /**
     * Show listener for tablets only. The window wraps its content and takes START|TOP gravity, so
     * the x and y set by applyDialogPosition count from the screen's top-left, placing the dialog
     * at the anchor recorded by showAt.
     */
    private void applyWindowLayout(Dialog dialog, DialogInterface dialogInterface) {
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().isFloating();
        dialog.getWindow().setGravity(Gravity.START | Gravity.TOP);
        applyDialogPosition();
    }

    /**
     * The height is the chrome plus the first row's height times the rows shown, capped at
     * maxVisibleItems. For example, chrome of 120 px, rows of 48 px and 8 items with the cap of 5
     * give 120 + 48 × 5 = 360 px. Every row is taken to share the first row's height. With no row
     * yet it uses chrome plus the fallback height. The peek height is updated only when a behavior
     * is given, which is the phone path.
     */
    private void applySheetHeight(int sheetChrome, int fallbackHeight, FrameLayout.LayoutParams params, BottomSheetBehavior sheetBehavior) {
        View firstRow = optionsList.getChildAt(0);
        int newHeight;

        if (firstRow != null) {
            int itemCount = Math.min(adapter.getItemCount(), getMaxVisibleItems());
            newHeight = sheetChrome + firstRow.getHeight() * itemCount;
        } else {
            newHeight = sheetChrome + fallbackHeight;
        }

        params.height = newHeight;
        bottomSheet.setLayoutParams(params);

        if (sheetBehavior != null) {
            sheetBehavior.setPeekHeight(newHeight);
        }
    }

    /**
     * The caller's bundle must already hold "selected_filter" and the values for that filter. The
     * three analytics and tracker names are written into that same bundle before it becomes the
     * fragment's arguments.
     */
    @NonNull
    public static FilterDialog newInstance(Bundle arguments, String analyticsPageName, String analyticsSectionName,
                                           String pageLoadTrackerPageName) {
        FilterDialog fragment = new FilterDialog();
        arguments.putString("analytics_page_name", analyticsPageName);
        arguments.putString("analytics_section_name", analyticsSectionName);
        arguments.putString("page_load_tracker_page_name", pageLoadTrackerPageName);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The sort filter (5) gets a fixed width and height from dimensions. Other filters get the
     * row-based height through the post, with a null behavior because tablets use a plain dialog
     * with no bottom sheet.
     */
    private void setupTabletLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomSheet.getLayoutParams();

        if(selectedFilter == 5) {
            layoutParams.height = (int) UiUtils.dpToPx(getContext(), getContext().getResources().getDimension(R.dimen.unsigned_filter_dialog_size));
            layoutParams.width = (int) UiUtils.dpToPx(getContext(), getContext().getResources().getDimension(R.dimen.unsigned_filter_dialog_width));

        } else {
            postSheetHeight(layoutParams, sheetChromeHeight(), null);
        }

        bottomSheet.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing when there is no dialog. Otherwise it moves the window to the stored anchor,
     * truncating the float coordinates to whole pixels.
     */
    private void applyDialogPosition() {
        if (getDialog() != null) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            attributes.x = (int) anchorX;
            attributes.y = (int) anchorY;
            getDialog().getWindow().setAttributes(attributes);
        }
    }

    /**
     * Only the causes-of-AKI adapter gets its row redrawn; an uncheck from any other adapter
     * changes nothing here.
     */
    @Override
    public void onItemUnchecked(int position) {
        if (adapter instanceof AkiCauseFilterAdapter) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void hideProgress() {

    }

    /**
     * The spinner and the no-data text are shown one at a time; showNoData and refresh switch them
     * back.
     */
    @Override
    public void showProgress() {
        noDataView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * An ordinal of "111" or null clears every selection in the presenter; any other ordinal
     * removes only that key.
     */
    @Override
    public void onFilterRemoved(String ordinal) {
        presenter.removeSelection(ordinal);
    }

    @Override
    public void showErrorMessage(String e) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showMessageBanner(e);
        }
    }

    /**
     * Passes the favorites flag as addFilter's isLocationList argument, so with favorites on every
     * addition replaces the whole map. The provider list goes along for the case where the ordinal
     * is "111".
     */
    @Override
    public void onFilterAdded(@NonNull String filter, String ordinal) {
        presenter.addFilter(ordinal, filter, selectedFilter, providers, presenter.isFavoritesEnabled());
    }

    /**
     * Starts a network request through the presenter; a Retrofit failure comes back through
     * showErrorMessage.
     */
    @Override
    public void onFavorited(int locationId) {
        presenter.favoriteLocation(locationId);
    }

    /**
     * Same path as onFavorited, but for removing the favorite.
     */
    @Override
    public void onUnfavorited(int locationId) {
        presenter.unfavoriteLocation(locationId);
    }

    /**
     * Host callbacks fired from applyFilter. onFiltersApplied receives the presenter's own map
     * object, not a copy, along with the filter code; locations and shifts receive their chosen
     * items instead.
     */
    public interface FilterDialogListener {
        void onFiltersApplied(Map<String, String> newFilters, int filterType);
        void onLocationApplied(LocationFilterItem locationFilterItem);
        void onShiftsApplied(List<ShiftFilterItem> selectedShifts);
    }

    /**
     * Receives the dialog's whole physician list when apply is tapped with an empty selection map.
     */
    public interface PhysicianFilterListener {
        void onPhysiciansSelected(List<PendedOrdersResponse.Provider> orderingPhysicians);
    }

    /**
     * Receives the dialog's whole cause list when apply is tapped with an empty selection map.
     */
    public interface CauseOfAkiListener {
        void onCausesSelected(List<SelectableItem> selectedCauses);
    }

    @Nullable
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getMaxVisibleItems() {
        return maxVisibleItems;
    }

    /**
     * Used after data arrives: it hides both the spinner and the no-data text, then redraws the
     * rows and resizes the sheet. With no adapter it only hides those two views.
     */
    public void refresh() {
        progressView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);

        if(adapter != null) {
            adapter.notifyDataSetChanged();
            updateLayout();
        }
    }

    /**
     * True only when all seven conditions hold: there is a context, an activity and a view, the
     * fragment is added and visible, and it is neither detached nor being removed.
     */
    public boolean isSafeToShow() {
        return getContext() != null && getActivity() != null &&
                isAdded() && !isDetached() && getView() != null && !isRemoving() && isVisible();
    }

    /**
     * Returns null when the row at that adapter position is not currently laid out.
     */
    @Override
    public RecyclerView.ViewHolder findViewHolder(int adapterPosition) {
        return optionsList.findViewHolderForAdapterPosition(adapterPosition);
    }

    /**
     * Cancel logs a button event with the section and page names from the arguments before
     * closing.
     */
    @Override
    public void onClick(@NonNull View v) {
        Map<String, String> filterMap = presenter.getSelections();
        int id = v.getId();

        if (id == R.id.cancel_tv) {
            AnalyticsTracker.Companion.getInstance().logEvent(analyticsSectionName, analyticsPageName, "button", "cancel");
            dismiss();
        } else if (id == R.id.apply_filter_tv) {
            applyFilter(filterMap);
        } else if (id == R.id.filter_reset_button) {
            ((LocationFilterAdapter) adapter).restoreAll();
        }
    }

    /**
     * Takes effect at the next height calculation, for example from refresh. With the cap at 0 and
     * rows present, the sheet is sized to its header and button bar alone, because min(count, 0)
     * is 0.
     */
    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
    }

    /**
     * Must be set before apply when the dialog shows causes (7), since applyFilter calls it
     * without a null check.
     */
    public void setCauseListener(CauseOfAkiListener listener) {
        this.causeListener = listener;
    }

    /**
     * Needed for every filter whose apply reaches the last branch of applyFilter.
     */
    public void setFilterListener(FilterDialogListener listener)
    {
        this.filterListener = listener;
    }

    /**
     * Needed for physicians (6), since applyFilter calls it without a null check.
     */
    public void setPhysicianListener(PhysicianFilterListener listener) {
        this.physicianListener = listener;
    }

    /**
     * Replaces the provider list contents and the presenter selections together, then refreshes. A
     * null or empty list leaves providers empty, and because refresh hides the spinner, the sheet
     * then shows an empty list.
     */
    public void setProviders(@NonNull List<ProviderReturnObject> newProviders, @NonNull final Map<String, String> filterMap) {
        providers.clear();

        if(!AndroidUtils.isNullOrEmpty(newProviders)) {
            providers.addAll(newProviders);
        }

        presenter.setSelections(filterMap);
        refresh();
    }

    /**
     * Copies the items into the field and also hands the same list to an existing adapter, which
     * the cast assumes is a ShiftFilterAdapter. filterItems must not be null, because addAll is
     * called on it.
     */
    public void setShifts(List<ShiftFilterItem> filterItems) {
        shifts.clear();
        shifts.addAll(filterItems);

        if(adapter != null) {
            ((ShiftFilterAdapter)adapter).setShifts(filterItems);
        }

        refresh();
    }

    /**
     * Shows the dialog, then records the screen position of the given view's top-left corner as
     * the anchor, which the tablet show listener reads.
     */
    public void showAt(@NonNull FragmentManager fragmentManager, String tag, View view) {
        show(fragmentManager, tag);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        anchorX = location[0];
        anchorY = location[1];
    }

    /**
     * Replaces the spinner with the no-data text.
     */
    public void showNoData() {
        progressView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Tablets get a plain AppCompatDialog with the fragment's theme instead of the bottom sheet
     * dialog, so the design_bottom_sheet lookup in setupPhoneLayout only happens on phones.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (UiUtils.isTablet(getContext())) {
            return new AppCompatDialog(getContext(), getTheme());
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * The tracker name is read here because the presenter, built next with a PageLoadTracker for
     * that name, must exist before readArguments fills it. The view is inflated last, without
     * attaching it to the container.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            pageLoadTrackerPageName = getArguments().getString("page_load_tracker_page_name");
        }
        presenter = new FilterPresenter(this, getContext(), new PageLoadTracker(pageLoadTrackerPageName),
                new SchedulerTransformers(), ApiEndpoints.RequestFactory.addLocationFavorite(), ApiEndpoints.RequestFactory.removeLocationFavorite(),
                AppSession.getInstance());

        readArguments();

        return inflater.inflate(R.layout.fragment_patient_filter, container, false);
    }

    /**
     * Releases the presenter, then the refine adapter, which is the only adapter type released
     * here.
     */
    @Override
    public void onDestroy() {
        presenter.release();

        if (adapter != null) {
            if (adapter instanceof RefineFilterAdapter) {
                ((RefineFilterAdapter) adapter).release();
            }
        }

        super.onDestroy();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * setupDialog is a restricted API, hence the suppression. Tablet dialogs get a show listener
     * that sizes and positions the window.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        if (UiUtils.isTablet(getContext())) {
            dialog.setOnShowListener(dialogInterface -> applyWindowLayout(dialog, dialogInterface));
        }

    }

}
