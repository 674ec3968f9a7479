/*
 * Runs the dashboard screen: it shows the provider name, a location picker, shift cards, count
 * badges, a help section and a summary-report section. Loading is handed to a DashboardPresenter
 * and a PendingErxCountPresenter, which onAttach builds with this fragment as their view and
 * onDestroyView releases. Results return through the HomeView callbacks, and shimmer placeholders
 * cover each section until its data arrives. Two lists tie the flow together: locationItems feeds
 * the filter dialog, and selectedLocationIds drives shift loading, the pending eRx screen and the
 * shift adapter. Call order is onAttach, then bindViews in onViewCreated, then loading from
 * onStart.
 */
package com.drarato.compass.ui.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;
import com.drarato.compass.application.AppSession;
import com.drarato.compass.application.ProviderHubApplication;
import com.drarato.compass.application.endpoints.ApiEndpoints;
import com.drarato.compass.application.performance.PageLoadTracker;
import com.drarato.compass.application.pushnotifications.PushNotificationPermissionDialog;
import com.drarato.compass.application.remotesupport.RemoteSupportListener;
import com.drarato.compass.application.remotesupport.RemoteSupportManager;
import com.drarato.compass.application.session.LogoutHelper;
import com.drarato.compass.network.response.dashboard.DashboardShiftsResponse;
import com.drarato.compass.network.response.dashboard.PhysicianInfoReturnObject;
import com.drarato.compass.network.response.locations.LocationsReturnObject;
import com.drarato.compass.network.response.notificationbanner.NotificationBannerResponse;
import com.drarato.compass.network.response.onboarding.WhatsNewAcknowledgedResponse;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.ui.custom.ActionDialogFragment;
import com.drarato.compass.ui.custom.BadgeView;
import com.drarato.compass.ui.custom.IconTitleRow;
import com.drarato.compass.ui.custom.ShimmerView;
import com.drarato.compass.ui.custom.filter.FilterDialog;
import com.drarato.compass.ui.custom.peekbar.BannerManager;
import com.drarato.compass.ui.custom.peekbar.NotificationBanner;
import com.drarato.compass.ui.appinfo.dialog.AppInfoDialog;
import com.drarato.compass.ui.dashboard.pushprefs.PushPromptTracker;
import com.drarato.compass.ui.dashboard.presenter.DashboardPresenter;
import com.drarato.compass.ui.dashboard.requests.DashboardShiftsRequest;
import com.drarato.compass.ui.dashboard.requests.DismissBannerUseCase;
import com.drarato.compass.ui.dashboard.requests.NotificationBannersUseCase;
import com.drarato.compass.ui.dashboard.requests.PhysicianInfoRequest;
import com.drarato.compass.ui.dashboard.requests.PreselectedLocationUseCase;
import com.drarato.compass.ui.dashboard.requests.WhatsNewAcknowledgedUseCase;
import com.drarato.compass.ui.dashboard.shiftcards.ShiftCardAdapter;
import com.drarato.compass.ui.data.loaders.PatientsListLoader;
import com.drarato.compass.ui.home.HomeView;
import com.drarato.compass.ui.home.ResultCallback;
import com.drarato.compass.ui.home.ShiftSelectionCallback;
import com.drarato.compass.ui.home.ToggleCallback;
import com.drarato.compass.ui.home.activity.HomeActivity;
import com.drarato.compass.ui.home.patients.presenter.LocationFilterItem;
import com.drarato.compass.ui.home.patients.presenter.ShiftFilterItem;
import com.drarato.compass.ui.home.pendingErx.PendingErxActivity;
import com.drarato.compass.ui.home.settings.SettingsActivity;
import com.drarato.compass.ui.home.tutorials.VideoTutorialsActivity;
import com.drarato.compass.ui.home.whatsnew.WhatsNewActivity;
import com.drarato.compass.ui.notes.activity.UnsignedNotesActivity;
import com.drarato.compass.ui.orders.unsigned.activity.UnsignedOrderActivity;
import com.drarato.compass.ui.pendingerx.PendingErxCountPresenter;
import com.drarato.compass.ui.pendingerx.PendingErxCountUseCase;
import com.drarato.compass.ui.support.HelpSupportDialog;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.SchedulerTransformers;
import com.drarato.compass.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object plays several roles: it handles view clicks, receives presenter results as HomeView,
 * takes location choices from FilterDialog, takes shift card taps, receives the download result as
 * ResultCallback and handles banner action taps.
 */
public class DashboardFragment extends BaseFragment implements
        View.OnClickListener,
        HomeView,
        FilterDialog.FilterDialogListener,
        ShiftCardAdapter.OnItemClickListener,
        ResultCallback,
        NotificationBanner.ActionListener
{
    /**
     * Used as the fragment tag for the about, help and push-permission dialogs.
     */
    public static final String TAG = DashboardFragment.class.getName();

    private TextView summaryStartDateView;
    private TextView summaryEndDateView;
    private IconTitleRow aboutProviderHubRow;
    private IconTitleRow signOutRow;
    private ImageButton summaryReportDownloadButton;
    private FilterDialog locationFilterDialog;
    private View centerHorizontalDivider;
    private View secondHorizontalDivider;
    private ShiftSelectionCallback shiftFilterListener;

    /**
     * Null before onAttach and after onDestroyView, which is why most callers check it first.
     */
    private @Nullable DashboardPresenter presenter;
    private PendingErxCountPresenter pendingErxPresenter;
    private WhatsNewAcknowledgedResponse.ReturnObject whatsNewStatus;
    private RemoteSupportListener remoteSupportListener;
    private ToggleCallback bannerPresenter;
    /**
     * Created in bindViews through setupShiftsAdapter, so showShifts depends on the view having
     * been bound.
     */
    private @Nullable ShiftCardAdapter shiftsAdapter;

    private FrameLayout progressBarFrame;
    private TextView providerNameView;
    private TextView locationFilterView;
    private RelativeLayout locationsDropdown;
    private ImageView settingsButton;
    private ImageView notificationsButton;
    private RecyclerView shiftsRecycler;
    private ShimmerView shiftsShimmer;
    private ShimmerView physicianInfoShimmer;
    private ShimmerView helpSupportShimmer;
    private ShimmerView summaryReportShimmer;
    private LinearLayout physicianInfoContainer;
    private LinearLayout helpSupportContainer;
    private LinearLayout summaryReportContainer;
    private ConstraintLayout summaryReportLayout;
    private BadgeView unsignedOrdersBadge;
    private BadgeView pendingErxBadge;
    private BadgeView pendingPdSupplyBadge;
    private BadgeView incompleteNotesBadge;
    private IconTitleRow videoTutorialsRow;
    private IconTitleRow helpSupportRow;
    private IconTitleRow whatsNewRow;

    /**
     * Items shown in the location filter dialog. The list is always replaced as a whole by clear
     * and addAll. It is created as an ArrayList so that showLocationFilter can pass it as a
     * Parcelable ArrayList.
     */
    private @NonNull
    final List<LocationFilterItem> locationItems = new ArrayList<>();
    /**
     * Holds at most one id, because setSelectedLocation is the only writer and it clears the list
     * before adding. Index 0 is the id used for loading shifts and for opening pending eRx.
     */
    private final ArrayList<String> selectedLocationIds = new ArrayList<>();

    /**
     * Set when returning from unsigned orders after loadShifts has already been called, so that a
     * later location callback does not start a second shift load. onStop clears it.
     */
    private boolean refreshPending = false;
    /**
     * Set when the user leaves for system notification settings. The next onStart sees it, calls
     * showNoBanner and clears it.
     */
    private boolean returnedFromNotificationSettings = false;


    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Dispatches on the view id. Every view wired up by setClickListeners in bindViews routes
        // here.
        switch (view.getId()) {
            case R.id.dashboard_locations_dropdown:
                showLocationFilter();
                break;

            case R.id.dashboard_settings:
                openSettings();
                break;

            case R.id.dashboard_notifications:
                openNotifications();
                break;

            case R.id.dashboard_unsigned_orders:
                openUnsignedOrders();
                break;

            case R.id.dashboard_pending_erx:
                openPendingErx();
                break;

            // A tap on the pending PD supply badge opens no screen; it only asks the presenter to
            // check the push prompt.
            case R.id.dashboard_pending_pd_supply_rx:
                if(presenter != null) {
                    presenter.checkPushPrompt();
                }
                break;

            case R.id.dashboard_incomplete_notes:
                openUnsignedNotes();
                break;

            case R.id.dashboard_video_tutorials:
                openVideoTutorials();
                break;
            case R.id.dashboard_help_support:
                showHelpDialog();
                break;

            case R.id.dashboard_whats_new:
                openWhatsNew();
                break;

            case R.id.dashboard_about_providerhub:
                showAboutDialog();
                break;

            // The row is disabled first so that repeated taps cannot start sign-out again while it
            // is running.
            case R.id.dashboard_sign_out:
                signOutRow.setEnabled(false);
                signOut();
                break;

            // The presenter supplies the current date parts, which prefill the picker and are
            // written back in onDateSet.
            case R.id.summary_report_start_date_tv:
                showDatePicker(summaryStartDateView, presenter.getStartDateParts());
                break;

            case R.id.summary_report_end_date_tv:
                showDatePicker(summaryEndDateView, presenter.getEndDateParts());
                break;

            // Tapping the whole summary container or its download button opens the same disclaimer
            // dialog before any download.
            case R.id.summary_report_container:
            case R.id.summary_report_download_ib:
                showHipaaDialog();
                break;

            default:
                break;
        }
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    /**
     * Action taps on a notification banner dismiss that banner through the presenter.
     */
    @Override
    public void onActionClick(NotificationBannerResponse.ReturnObject banner) {
        if (presenter != null) {
            presenter.dismissBanner(banner);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Starts every load each time the fragment becomes visible. All of it is skipped when the
     * presenter is null, so nothing loads after onDestroyView until onAttach has built the
     * presenters again.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (presenter != null) {
            refreshDashboard();

            // Banners load by themselves only on first launch. Otherwise they load when the user
            // taps the notifications button.
            if (AppSession.getInstance().isFirstLaunch()) {
                presenter.loadNotificationBanners(true);
            }

            // Sends the short app version so the presenter can report whether the what's-new
            // content was seen; the answer arrives in showWhatsNewAcknowledged.
            presenter.acknowledgeWhatsNew(AndroidUtils.getShortVersion());
            // Visibility of the optional badges and of the summary section is decided here from
            // presenter flags, before showPhysicianInfo runs updateDividers on the result.
            showHelpSupportRow();
            showUnsignedOrdersBadge();
            hideSummaryReport();

            showShimmer(physicianInfoShimmer, physicianInfoContainer);
            showShimmer(helpSupportShimmer, helpSupportContainer);
            showShimmer(summaryReportShimmer, summaryReportContainer);

            // loadPhysicianInfo shows the same three shimmers again before asking the presenter
            // for data.
            loadPhysicianInfo();

            // Checked here because onGoToSettings only sets the flag, and the user comes back from
            // system settings through onStart.
            if (returnedFromNotificationSettings) {
                showNoBanner();
                returnedFromNotificationSettings = false;
            }
        }
    }

    /**
     * Clearing refreshPending means the next onStart's location callback may load shifts again.
     * Open banners are dismissed while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        refreshPending = false;
        BannerManager.getInstance().dismissAll(4);
    }

    /**
     * The flag enables or disables the notifications button: openNotifications passes false while
     * banners load and onTimeout passes true.
     */
    @Override
    public void setLoading(boolean isEnabled) {
        notificationsButton.setEnabled(isEnabled);
    }

    @Override
    public void setBannerVisible(boolean isVisible) {
        notificationsButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The message is not displayed; an open location filter dialog is only refreshed, and only
     * while the host activity is not finishing.
     */
    @Override
    public void showError(String message) {
        if (locationFilterDialog != null && !getActivity().isFinishing()) {
            locationFilterDialog.refresh();
        }
    }

    @Override
    public void hideProgress() {
        progressBarFrame.setVisibility(View.GONE);
    }

    /**
     * The flag controls the progress spinners inside the unsigned-orders and pending eRx badges,
     * not whether any button is enabled.
     */
    @Override
    public void setButtonEnabled(boolean isEnabled) {
        if (unsignedOrdersBadge != null && pendingErxBadge != null) {
            unsignedOrdersBadge.setProgressBarVisibility(isEnabled);
            pendingErxBadge.setProgressBarVisibility(isEnabled);
        }
    }

    /**
     * Request codes match the launches in this class: 801 from openUnsignedOrders, 802 from
     * openPendingErx and 808 from openUnsignedNotes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Shifts reload at once, and refreshPending stops the location callback from loading them
        // a second time.
        if (requestCode == 801 && resultCode == Activity.RESULT_OK) {
            loadShifts();
            refreshPending = true;
        } else if (requestCode == 802 && resultCode == Activity.RESULT_OK) {
            if (pendingErxPresenter != null) {
                pendingErxPresenter.refreshPendingErxCount();
            }
        } else if (requestCode == 802 && resultCode == 806) {
            showErrorDialog(getString(R.string.pending_erx_session_expired));
        } else if (requestCode == 802 && resultCode == 807) {
            showErrorDialog(getString(R.string.pending_erx_logout));
        } else if (requestCode == 808 && resultCode == Activity.RESULT_OK) {
            handleUnsignedNotesResult(data);
        }
    }

    /**
     * Presenters are built here rather than in onCreateView, so they exist before onViewCreated
     * and onStart.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        initPresenter();
        initPendingErxPresenter();
    }

    /**
     * Receives the outcome of presenter.downloadSummaryReport started in onDownloadChoice; only
     * failures produce UI.
     */
    @Override
    public void onResult(boolean isSuccess, String downloadError) {
        if (!isSuccess) {
            showServerErrorDialog(downloadError);
        }
    }

    /**
     * Presenters are released and nulled, and the listeners set from outside are dropped, so
     * nothing keeps a reference to the destroyed view. Null checks elsewhere rely on this.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (pendingErxPresenter != null) {
            pendingErxPresenter.release();
            pendingErxPresenter = null;
        }
        remoteSupportListener = null;
        bannerPresenter = null;
        shiftFilterListener = null;
        super.onDestroyView();
    }

    public void setRemoteSupportListener(@NonNull RemoteSupportListener listener) {
        remoteSupportListener = listener;
    }

    /**
     * Reverses openNotifications: the session flag and the notifications button are both enabled
     * again.
     */
    @Override
    public void onTimeout() {
        super.onTimeout();
        AppSession.getInstance().setNotificationsEnabled(true);
        setLoading(true);
    }

    public void setBannerPresenter(ToggleCallback presenter) {
        bannerPresenter = presenter;
    }

    /**
     * Request code 123 comes from callClinic. On grant the dial happens now; on denial or an empty
     * result array only a short toast appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AndroidUtils.dial(getContext(), getString(R.string.contact_number));
            } else {
                Toast.makeText(getContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setShiftFilterListener(ShiftSelectionCallback listener) {
        shiftFilterListener = listener;
    }

    /**
     * Forwards to the callback set through setBannerPresenter, so that setter must have been
     * called before the presenter reports refreshing.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        bannerPresenter.onToggle(isRefreshing);
    }

    /**
     * Banner text is HTML and is turned into styled text with trailing whitespace trimmed. This
     * fragment is passed as the action listener, so action taps reach onActionClick.
     */
    @Override
    public void showNotificationBanner(String bannerId, NotificationBannerResponse.ReturnObject bannerData) {
        if (canShowUi()) {
            showNotificationBannerWithoutTitle(bannerId, htmlToText(bannerData.getNotificationMessage()), bannerData, this);
        }
    }

    /**
     * Opens the service hub through the application object with no extra argument, the same call
     * made from the "not now" path of showEmptyState.
     */
    @Override
    public void showNoBanner() {
        ((ProviderHubApplication) getActivity().getApplication()).openServiceHub(getActivity(), null);
    }

    /**
     * Shows the push-notification permission dialog with two exits: decline or open system
     * settings.
     */
    @Override
    public void showEmptyState() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        PushNotificationPermissionDialog dialog = PushNotificationPermissionDialog.newInstance();

        dialog.setListener(new PushNotificationPermissionDialog.Listener() {
            @Override
            public void onNotNow() {
                dialog.dismiss();
                // Each decline is counted by PushPromptTracker before the service hub opens.
                new PushPromptTracker(getActivity(), AppSession.getInstance()).incrementCount();
                ((ProviderHubApplication) getActivity().getApplication())
                        .openServiceHub(getActivity(), null);
            }

            @Override
            public void onGoToSettings() {
                AndroidUtils.openNotificationSettings(getActivity());
                // The flag is set before leaving, so the service hub opens from onStart on return
                // instead of from here.
                returnedFromNotificationSettings = true;
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show(ft, TAG);
    }

    /**
     * With a non-empty list, the dropdown click goes through onClick to showLocationFilter and
     * opens the picker at once. With an empty list there is nothing to pick, so an error is shown
     * and shifts load with whatever selection already exists.
     */
    @Override
    public void showLocations(List<LocationsReturnObject> locations) {
        updateLocationItems(locations);

        if (!AndroidUtils.isNullOrEmpty(locations)) {
            locationsDropdown.performClick();
        } else {
            showDialog(getString(R.string.error), getString(R.string.no_locations_error_msg), getString(R.string.ok), null);
            // loadShifts shows the shimmer but only calls the presenter when an id is already
            // selected.
            if (!refreshPending) {
                loadShifts();
            }
        }
    }

    /**
     * Variant used when a location is already selected. The list is refreshed, and an empty list
     * gives the error dialog, but selection and shift loading still go ahead.
     */
    @Override
    public void showLocationsWithSelection(List<LocationsReturnObject> locations, String clinicId, String locationId) {
        updateLocationItems(locations);

        if (AndroidUtils.isNullOrEmpty(locations)) {
            showDialog(getString(R.string.error), getString(R.string.no_locations_error_msg), getString(R.string.ok), null);
        }

        // selectedLocationIds receives the locationId argument, while the label shows clinicId.
        setSelectedLocation(locationId);
        locationFilterView.setText(clinicId);

        // Looks up the numeric id whose clinic id equals locationId; with no match it falls back
        // to 0L before being saved.
        Long id = findLocationId(locations, locationId);
        presenter.saveLocationSelection(locationId, id);

        if (!refreshPending) {
            loadShifts();
        }
    }

    /**
     * Data has arrived, so all three shimmers made visible in onStart give way to their containers
     * before the badges are filled.
     */
    @Override
    public void showPhysicianInfo(@NonNull PhysicianInfoReturnObject returnObject) {
        hideShimmer(physicianInfoShimmer, physicianInfoContainer);
        hideShimmer(helpSupportShimmer, helpSupportContainer);
        hideShimmer(summaryReportShimmer, summaryReportContainer);

        PhysicianInfoReturnObject.UnsignedOrdersInfo info = returnObject.getUnsignedOrdersInfo();
        int pendingERxCount = returnObject.getPendingERxCount();
        Integer pendingPdSupplyCount = returnObject.getPendingPDSupplyPrescriptionsCount();
        Integer incompleteNotesCount = returnObject.getIncompleteNotesCount();

        if (info != null) {
            updateBadge(unsignedOrdersBadge, String.valueOf(info.getUnsignedOrdersCount()), info.getInRange(), true);
        }

        updateBadge(pendingErxBadge, String.valueOf(pendingERxCount), Boolean.TRUE, false);

        // The PD supply and incomplete-notes badges become visible only when the presenter allows
        // them; otherwise they keep their layout visibility and are not updated.
        if(null != presenter && presenter.hasPrescriptions()) {
            pendingPdSupplyBadge.setVisibility(View.VISIBLE);
            updateBadge(pendingPdSupplyBadge, pendingPdSupplyCount.toString(), Boolean.TRUE, false);
        }

        if(null != presenter && presenter.shouldShowNotesBadge()) {
            incompleteNotesBadge.setVisibility(View.VISIBLE);
            updateBadge(incompleteNotesBadge, String.valueOf(incompleteNotesCount), Boolean.TRUE, false);
        }

        // Must run after the visibility changes above, because updateDividers decides divider
        // placement from which badges are visible.
        updateDividers();
    }

    /**
     * The shimmer is always hidden first. An empty or null list leaves the recycler INVISIBLE,
     * keeping its space, instead of feeding the adapter.
     */
    @Override
    public void showShifts(List<DashboardShiftsResponse.ShiftCard> shifts) {
        hideShimmer(shiftsShimmer, shiftsRecycler);

        if (AndroidUtils.isNullOrEmpty(shifts)) {
            shiftsRecycler.setVisibility(View.INVISIBLE);
        } else {
            shiftsRecycler.setVisibility(View.VISIBLE);
            shiftsAdapter.updateShifts(shifts, selectedLocationIds);
        }
    }

    @Override
    public void onShiftsApplied(List<ShiftFilterItem> filterVales) {
    }

    @Override
    public void onFiltersApplied(Map<String, String> filters, int locationId) {
    }

    /**
     * Stored so openWhatsNew can pass it on. The row badge is shown only when the acknowledged
     * flag is present and false; a null flag hides it.
     */
    @Override
    public void showWhatsNewAcknowledged(WhatsNewAcknowledgedResponse.ReturnObject object) {
        whatsNewStatus = object;

        if (whatsNewRow != null && object != null) {
            whatsNewRow.setBadgeIconVisibility(object.getAcknowledged() != null && !whatsNewStatus.getAcknowledged());
        }
    }

    /**
     * Applies a location chosen in the filter dialog: the presenter, the session, the local item
     * list, the selected id and the label are all updated before shifts reload.
     */
    @Override
    public void onLocationApplied(LocationFilterItem item) {
        presenter.setSelectedLocation(item);
        AppSession.getInstance().selectLocationByClinicId(item.getClinicId());

        List<LocationFilterItem> updatedItems = new ArrayList<>();

        // Each item is rebuilt with its selected flag set from an id comparison with the applied
        // item, so the next time the dialog opens it shows the new choice.
        for (LocationFilterItem locationItem : locationItems) {
            LocationFilterItem updatedItem = new LocationFilterItem(
                    locationItem.getId(),
                    locationItem.getClinicId(),
                    locationItem.getName(),
                    locationItem.getId() == item.getId(),
                    locationItem.isFavorite()
            );
            updatedItems.add(updatedItem);
        }

        locationItems.clear();
        locationItems.addAll(updatedItems);

        // The clinic id, not the numeric id, becomes the selected id that loadShifts and
        // openPendingErx read.
        setSelectedLocation(item.getClinicId());
        locationFilterView.setText(item.getName());
        AnalyticsTracker.Companion.getInstance().logEvent("header", "dashboard", "filter", "location");

        loadShifts();
    }

    /**
     * Tapping a shift card forwards its locations and clinic to the shift filter listener, if one
     * is set. The analytics label is the lowercased clinic name, for example "North" gives
     * "shift_north".
     */
    @Override
    public void onShiftCardSelected(ArrayList<String> locationIds, String clinicId, String clinicName) {
        if (shiftFilterListener != null) {
            shiftFilterListener.onShiftSelected(locationIds, clinicId, clinicName);
        }

        AnalyticsTracker.Companion.getInstance().logEvent("shift","dashboard","filter","shift_" + clinicName.toLowerCase());
    }

    /**
     * Finds every view, wires clicks, fills the name and default report dates, and creates the
     * shift adapter. It runs from onViewCreated, before any presenter callback can touch these
     * views.
     */
    protected void bindViews(@NonNull View view) {
        providerNameView = view.findViewById(R.id.dashboard_provider_name_tv);
        locationsDropdown = view.findViewById(R.id.dashboard_locations_dropdown);
        locationFilterView = view.findViewById(R.id.dashboard_location_filter_tv);
        settingsButton = view.findViewById(R.id.dashboard_settings);
        notificationsButton = view.findViewById(R.id.dashboard_notifications);
        shiftsRecycler = view.findViewById(R.id.dashboard_shifts_rv);
        shiftsShimmer = view.findViewById(R.id.dashboard_shifts_shimmer);
        physicianInfoShimmer = view.findViewById(R.id.dashboard_physician_info_shimmer);
        helpSupportShimmer = view.findViewById(R.id.dashboard_help_support_shimmer);
        summaryReportShimmer = view.findViewById(R.id.dashboard_summary_report_shimmer);
        physicianInfoContainer = view.findViewById(R.id.dashboard_physician_info_container);
        unsignedOrdersBadge = view.findViewById(R.id.dashboard_unsigned_orders);
        pendingErxBadge = view.findViewById(R.id.dashboard_pending_erx);
        pendingPdSupplyBadge = view.findViewById(R.id.dashboard_pending_pd_supply_rx);
        incompleteNotesBadge = view.findViewById(R.id.dashboard_incomplete_notes);
        videoTutorialsRow = view.findViewById(R.id.dashboard_video_tutorials);
        helpSupportContainer = view.findViewById(R.id.dashboard_help_support_container);
        summaryReportContainer = view.findViewById(R.id.dashboard_summary_report_container);
        helpSupportRow = view.findViewById(R.id.dashboard_help_support);
        whatsNewRow = view.findViewById(R.id.dashboard_whats_new);
        aboutProviderHubRow = view.findViewById(R.id.dashboard_about_providerhub);
        signOutRow = view.findViewById(R.id.dashboard_sign_out);

        centerHorizontalDivider = view.findViewById(R.id.dashboard_center_horizontal_divider);
        secondHorizontalDivider = view.findViewById(R.id.dashboard_second_horizontal_divider);

        progressBarFrame = view.findViewById(R.id.progress_bar);
        summaryReportDownloadButton = view.findViewById(R.id.summary_report_download_ib);
        summaryStartDateView = view.findViewById(R.id.summary_report_start_date_tv);
        summaryEndDateView = view.findViewById(R.id.summary_report_end_date_tv);
        summaryReportLayout = view.findViewById(R.id.summary_report_container);

        // Every view here routes taps to onClick. Any id missing from the inflated layout gives
        // null and is skipped by setClickListeners.
        setClickListeners(locationsDropdown, settingsButton, notificationsButton, unsignedOrdersBadge,
                pendingErxBadge, pendingPdSupplyBadge, incompleteNotesBadge, videoTutorialsRow,
                helpSupportRow, whatsNewRow, aboutProviderHubRow, signOutRow,
                summaryReportLayout, summaryReportDownloadButton, summaryStartDateView, summaryEndDateView);

        providerNameView.setText(AppSession.getInstance().getProviderName());

        // The report range starts as the first and last day of the previous month, both formatted
        // with the short date pattern.
        summaryStartDateView.setText(DateUtils.formatPreviousMonthStart(DateUtils.DatePattern.SHORT_DATE_MONTH_YEAR.toString()));
        summaryEndDateView.setText(DateUtils.formatPreviousMonthEnd(DateUtils.DatePattern.SHORT_DATE_MONTH_YEAR.toString()));

        // The shift list starts with a shimmer that stays until showShifts hides it.
        setupShiftsAdapter(view.getContext());
        showShimmer(shiftsShimmer, shiftsRecycler);

        // The notifications button is shown or hidden from the session flag that openNotifications
        // and onTimeout toggle.
        setBannerVisible(AppSession.getInstance().isNotificationsEnabled());
    }

    /**
     * Runs for request 808. When the result carries a non-null clinic id, the host, which must be
     * a HomeActivity for this cast, opens unsigned notes for it.
     */
    private void handleUnsignedNotesResult(Intent data) {
        if (data.hasExtra("unsigned_notes_location")) {
            String clinicId = data.getExtras().getString("unsigned_notes_location");

            if (clinicId != null) {
                ((HomeActivity) getActivity()).showUnsignedNotes(clinicId);
            }
        }
    }

    /**
     * Does nothing until a location is selected. Otherwise it passes the selected id as
     * "location_id". The flags reuse an existing pending eRx screen instead of stacking a new one.
     */
    private void openPendingErx() {
        if (!selectedLocationIds.isEmpty()) {
            Intent intent = new Intent(getActivity(), PendingErxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("location_id", selectedLocationIds.get(0));
            startActivityForResult(intent, 802);
            AnalyticsTracker.Companion.getInstance().logEvent("information","dashboard", "button", "pending_erx");
        }
    }

    private void openSettings() {
        SettingsActivity.launch(getActivity());
        AnalyticsTracker.Companion.getInstance().logEvent("header","dashboard","button","settings");
    }

    /**
     * Request code 808 sends the result to handleUnsignedNotesResult.
     */
    private void openUnsignedNotes() {
        startActivityForResult(new Intent(getActivity(), UnsignedNotesActivity.class), 808);
        AnalyticsTracker.Companion.getInstance().logEvent("unsigned_notes","dashboard","button","unsigned_notes");
    }

    /**
     * Request code 801 makes onActivityResult reload shifts on RESULT_OK.
     */
    private void openUnsignedOrders() {
        startActivityForResult(new Intent(getActivity(), UnsignedOrderActivity.class), 801);
        AnalyticsTracker.Companion.getInstance().logEvent("unsigned_orders", "dashboard", "select", "my_unsigned");
    }

    /**
     * This fragment becomes the click listener of each non-null view; null entries are skipped
     * rather than causing an error.
     */
    private void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Shows a divider on every visible badge except the last. If no badge is visible on a phone
     * layout, the whole section and its divider are hidden.
     */
    private void updateDividers() {
        List<BadgeView> visibleBadges = new ArrayList<>();

        for (int i = 0; i < physicianInfoContainer.getChildCount(); i++) {
            // Every child of the container is cast to BadgeView, so the layout must hold only
            // badges there.
            BadgeView badgeView = (BadgeView) physicianInfoContainer.getChildAt(i);

            if (badgeView.getVisibility() == View.VISIBLE) {
                visibleBadges.add(badgeView);
            }
        }

        if (!visibleBadges.isEmpty()) {
            // Every visible badge except the last one gets a divider
            for (int i = 0; i < visibleBadges.size(); i++) {
                // The check i <= size - 2 skips only the last index. For 3 visible badges, indexes
                // 0 and 1 get dividers and 2 does not; a single badge gets none.
                visibleBadges.get(i).setDividerVisibility(i <= visibleBadges.size() - 2);
            }
        } else if (isPhoneLayout) {
            centerHorizontalDivider.setVisibility(View.GONE);
            physicianInfoShimmer.setVisibility(View.GONE);
            physicianInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each use case comes from the request factory. The session, logout helper, push manager and
     * prompt tracker are passed in, with this fragment as the view that receives results.
     */
    private void initPresenter() {
        ApiEndpoints.RequestFactory factory = ApiEndpoints.RequestFactory;

        PreselectedLocationUseCase preselectedLocationUseCase = factory.getUserSettingLocations();
        DashboardShiftsRequest dashboardShiftsRequest = factory.getShifts();
        PhysicianInfoRequest physicianInfoRequest = factory.getPhysicianInfo();
        NotificationBannersUseCase notificationBannersUseCase = factory.getNotificationBanners();
        DismissBannerUseCase dismissBannerUseCase = factory.acknowledgeNotificationBanner();
        PatientsListLoader patientsListLoader = factory.getRoundingPatients();
        WhatsNewAcknowledgedUseCase whatsNewAcknowledgedUseCase = factory.acknowledgeWhatsNewVersion();

        LogoutHelper logoutHelper = new LogoutHelper();
        presenter = new DashboardPresenter(getActivity(), preselectedLocationUseCase,
                notificationBannersUseCase, dashboardShiftsRequest, physicianInfoRequest,
                dismissBannerUseCase, patientsListLoader,
                whatsNewAcknowledgedUseCase, this, new PageLoadTracker("dashboard"),
                new SchedulerTransformers(), AppSession.getInstance(), logoutHelper, ProviderHubApplication.getPushNotificationsManager(),
                new PushPromptTracker(getActivity(), AppSession.getInstance()));
        // Both calls run once per attach, straight after construction and before onStart triggers
        // any load.
        presenter.resetTracker();
        presenter.trackNotificationPermission();
    }

    /**
     * Builds the presenter that refreshes the pending eRx count after returning from that screen
     * with RESULT_OK.
     */
    private void initPendingErxPresenter() {
        PendingErxCountUseCase pendingErxCountUseCase = ApiEndpoints.RequestFactory.saveDrFirst();
        pendingErxPresenter = new PendingErxCountPresenter(getActivity(), this, new PageLoadTracker("dashboard"),
                pendingErxCountUseCase, new SchedulerTransformers());
    }

    private void setupShiftsAdapter(@NonNull Context context) {
        shiftsAdapter = new ShiftCardAdapter(context, this);
        shiftsRecycler.setAdapter(shiftsAdapter);
    }

    private void showAboutDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        DialogFragment dialog = AppInfoDialog.newInstance();
        dialog.setCancelable(true);
        dialog.show(ft, TAG);

        logEvent("help", "information", "select", "about");
    }

    /**
     * Opens the help dialog. Remote support can only be started when no session is connected.
     * Calling may first need the phone permission.
     */
    private void showHelpDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        HelpSupportDialog dialog = HelpSupportDialog.newInstance();
        AnalyticsTracker.Companion.getInstance().logEvent("information","dashboard","button","help");
        // The neutral button is disabled while a remote support session is connected.
        dialog.setNeutralEnabled(!RemoteSupportManager.getInstance().isSessionConnected());

        dialog.setListener(new HelpSupportDialog.Listener() {
            @Override
            public void onPositiveClick() {
                callClinic();
                AnalyticsTracker.Companion.getInstance().logEvent("contact_support","dashboard","click_to_call","call_now");
            }

            @Override
            public void onNeutralClick() {
                if(null != remoteSupportListener) {
                    remoteSupportListener.onRemoteSupportChanged();
                }
                dialog.dismiss();
                AnalyticsTracker.Companion.getInstance().logEvent("contact_support","dashboard","button","start_support_session");
            }
        });
        dialog.setCancelable(true);
        // Added with commitAllowingStateLoss, unlike the other dialogs, so the transaction is not
        // rejected after state has been saved.
        ft.add(dialog, TAG).commitAllowingStateLoss();
    }

    /**
     * The picker opens on the stored date parts. Limits keep the range ordered: the start may not
     * pass the end date, and the end must fall between the start date and now.
     */
    private void showDatePicker(TextView startDateView, HashMap<String, Integer> dateParts) {
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) -> onDateSet(dateParts, startDateView, view, year, month, day);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme,
                dateSetListener, dateParts.get("year"), dateParts.get("month"), dateParts.get("day"));

        // Start and end pickers are told apart by comparing the target view's id with the start
        // field's id.
        if (startDateView.getId() == summaryStartDateView.getId()) {
            datePickerDialog.getDatePicker().setMaxDate(DateUtils.getMillis(presenter.getEndDate()));
        } else {
            datePickerDialog.getDatePicker().setMinDate(DateUtils.getMillis(presenter.getStartDate()));
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        datePickerDialog.show();
    }

    /**
     * Any dialog already under the ActionDialogFragment tag is removed in the same transaction, so
     * only one such dialog shows. The error text is placed into a formatted message and the dialog
     * cannot be cancelled.
     */
    private void showServerErrorDialog(String errorMessage) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        String message = String.format(getResources().getString(R.string.dialog_server_download_error_message), errorMessage);
        DialogFragment dialog = ActionDialogFragment.newInstanceWithPriority(getResources().getString(R.string.dialog_server_error_title),
                message, getString(R.string.ok), null, false);
        dialog.setCancelable(false);
        dialog.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    /**
     * Shows a message with a single OK button. Button index 0 dismisses it, and back presses
     * cannot close it because it is not cancellable.
     */
    private void showErrorDialog(String message) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ActionDialogFragment dialog = ActionDialogFragment.newInstanceWithPriority(null, message, getString(R.string.ok), null, true);
        dialog.setOnButtonClickListener((buttonIndex) -> {
            if (buttonIndex == 0) {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.setCancelable(false);
        dialog.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    /**
     * Asks for confirmation before the summary report download. Any existing dialog under the same
     * tag is replaced first. Download is button 0 and cancel is button 1, both handled in
     * onDownloadChoice.
     */
    private void showHipaaDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(ActionDialogFragment.CLASS_NAME);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ActionDialogFragment dialog = ActionDialogFragment.newInstanceWithPriority(null, getString(R.string.hipaa_disclaimer_dialog_description),
                getString(R.string.download_btn), getString(R.string.cancel), true);
        dialog.setOnButtonClickListener((index) -> onDownloadChoice(dialog, index));
        dialog.setCancelable(true);
        dialog.show(ft, ActionDialogFragment.CLASS_NAME);
    }

    /**
     * An empty list shows the error instead of an empty picker. The dialog can be cancelled only
     * when a location is already selected, so the first choice cannot be skipped.
     */
    private void showLocationFilter() {
        if (AndroidUtils.isNullOrEmpty(locationItems)) {
            showDialog(getString(R.string.error), getString(R.string.no_locations_error_msg), getString(R.string.ok), null);
        } else {
            Bundle args = new Bundle();
            // Index 1 is passed as the selected filter together with the current items.
            args.putParcelableArrayList("filter_locations_values", (ArrayList<LocationFilterItem>) locationItems);
            args.putInt("selected_filter", 1);
            locationFilterDialog = FilterDialog.newInstance(args, "dashboard", "location_filter", "dashboard");
            locationFilterDialog.setCancelable(presenter.getSelectedLocation() != null);
            locationFilterDialog.setFilterListener(this);

            if (canShowUi()) {
                // On phones the dialog shows normally; on other layouts it is anchored to the
                // location label.
                if (isPhoneLayout) {
                    locationFilterDialog.show(getActivity().getSupportFragmentManager(), FilterDialog.class.getCanonicalName());
                } else {
                    locationFilterDialog.showAt(getActivity().getSupportFragmentManager(), FilterDialog.class.getCanonicalName(), locationFilterView);
                }
            }
        }
    }

    /**
     * Turns the session flag and the button off while banners load. onTimeout turns both back on;
     * false means banners are not loading as a first launch.
     */
    private void openNotifications() {
        AnalyticsTracker.Companion.getInstance().logEvent("header","dashboard","button", "notifications");
        AppSession.getInstance().setNotificationsEnabled(false);
        setLoading(false);
        presenter.loadNotificationBanners(false);
    }

    /**
     * The container becomes INVISIBLE, not GONE, so it keeps its space while the shimmer animates.
     * If either view is null nothing happens.
     */
    private void showShimmer(ShimmerView shimmer, View container) {
        if (shimmer != null && container != null) {
            container.setVisibility(View.INVISIBLE);
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmer();
        }
    }

    private void openVideoTutorials() {
        VideoTutorialsActivity.start(getActivity());
        AnalyticsTracker.Companion.getInstance().logEvent("information","dashboard","button","video_tutorials");
    }

    private void openWhatsNew() {
        WhatsNewActivity.launch(getActivity(), whatsNewStatus);
        AnalyticsTracker.Companion.getInstance().logEvent("information","dashboard","button","whats_new");
    }

    /**
     * Picks the text and colour for a badge. "0" is always blue. The special marker string is red
     * and unclickable when onForgroundOnlyServerError is true, otherwise blue and clickable. Any
     * other text is blue on a successful last refresh and red otherwise; for example "3" with
     * false becomes red.
     */
    private void updateBadge(@NonNull BadgeView badgeView, @NonNull String badgeText, @NonNull Boolean successLastRefresh, boolean onForgroundOnlyServerError) {
        if ("0".equals(badgeText)) {
            badgeView.setBadgeBackground(BadgeView.BadgeBackground.BADGE_BACKGROUND_BLUE);
            badgeView.setBadgeText("0");
        } else if ("\u2013".equals(badgeText)) {
            badgeView.setBadgeBackground(onForgroundOnlyServerError ? BadgeView.BadgeBackground.BADGE_BACKGROUND_RED : BadgeView.BadgeBackground.BADGE_BACKGROUND_BLUE);
            badgeView.setBadgeText("\u2013");
            badgeView.setClickable(!onForgroundOnlyServerError);
        } else {
            badgeView.setBadgeBackground(badgeColor(successLastRefresh));
            badgeView.setBadgeText(badgeText);
        }
    }

    /**
     * Replaces the selection with the single given id, so index 0 is always the current one.
     */
    private void setSelectedLocation(String clinicId) {
        selectedLocationIds.clear();
        selectedLocationIds.add(clinicId);
    }

    /**
     * When the presenter reports document summaries disabled, the summary container, its shimmer
     * and, on phones, the divider above them are hidden. Nothing is shown again here when the flag
     * is on.
     */
    private void hideSummaryReport() {
        if (presenter != null && !presenter.isDocumentSummaryEnabled()) {
            (summaryReportContainer.getRootView().findViewById(R.id.summary_report_container)).setVisibility(View.GONE);
            summaryReportShimmer.setVisibility(View.GONE);
            if (isPhoneLayout) {
                secondHorizontalDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only shows the pending eRx badge, and turns on the divider after unsigned orders, when the
     * presenter reports pending eRx visible.
     */
    private void showHelpSupportRow() {
        if (presenter != null && presenter.isPendingErxVisible()) {
            unsignedOrdersBadge.setDividerVisibility(true);
            pendingErxBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The unsigned-orders badge appears only when the presenter allows it; nothing here hides it.
     */
    private void showUnsignedOrdersBadge() {
        if (presenter != null && presenter.isUnsignedOrdersVisible()) {
            unsignedOrdersBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list leaves the previous items unchanged; otherwise they are replaced by the
     * new list, keeping the server's selected and favourite flags.
     */
    private void updateLocationItems(@NonNull List<LocationsReturnObject> locations) {
        if (!AndroidUtils.isNullOrEmpty(locations)) {
            List<LocationFilterItem> newLocationItems = new ArrayList<>();

            for (LocationsReturnObject location : locations) {
                LocationFilterItem locationFilterItem = new LocationFilterItem(
                        location.getId(),
                        location.getClinicID(),
                        location.getLocationName(),
                        location.isSelected(),
                        location.isFavorite()
                );
                newLocationItems.add(locationFilterItem);
            }

            locationItems.clear();
            locationItems.addAll(newLocationItems);
        }
    }

    /**
     * Dials at once if the phone permission is already granted; otherwise it requests it with code
     * 123 and onRequestPermissionsResult dials on grant.
     */
    private void callClinic() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            AndroidUtils.dial(getContext(), getString(R.string.contact_number));
        }
    }

    /**
     * True means blue and false means red.
     */
    private BadgeView.BadgeBackground badgeColor(Boolean isSuccessLastRefresh) {
        return isSuccessLastRefresh ? BadgeView.BadgeBackground.BADGE_BACKGROUND_BLUE : BadgeView.BadgeBackground.BADGE_BACKGROUND_RED;
    }

    /**
     * The shimmer always appears, but the presenter is only called when a location is selected.
     * With no selection the shimmer stays until some later showShifts.
     */
    private void loadShifts() {
        showShimmer(shiftsShimmer, shiftsRecycler);

        if(null != presenter && !selectedLocationIds.isEmpty())
            presenter.loadShifts(selectedLocationIds.get(0));
    }

    /**
     * Converts banner HTML to styled text and trims trailing whitespace, such as newlines that
     * Html.fromHtml may add after block elements.
     */
    private CharSequence htmlToText(String msg) {
        return UiUtils.trimTrailingWhitespace(Html.fromHtml(msg));
    }

    /**
     * Shows all three shimmers, then asks the presenter for the data that showPhysicianInfo later
     * receives, with the unsigned-orders spinner on meanwhile.
     */
    private void loadPhysicianInfo() {
        showShimmer(physicianInfoShimmer, physicianInfoContainer);
        showShimmer(helpSupportShimmer, helpSupportContainer);
        showShimmer(summaryReportShimmer, summaryReportContainer);

        if (presenter != null) {
            presenter.loadPhysicianInfo();
            unsignedOrdersBadge.setProgressBarVisibility(true);
        }
    }

    /**
     * A refresh starts from locations; shifts load later from the location callbacks.
     */
    private void refreshDashboard() {
        presenter.loadLocations();
    }

    /**
     * Linear search by clinic id. For example, with clinics "A" as id 5 and "B" as id 7, "B"
     * returns 7, while an unknown clinic returns 0L.
     */
    private Long findLocationId(List<LocationsReturnObject> locations, String clinicId) {
        for(LocationsReturnObject location:locations) {
            if(location.getClinicID().equals(clinicId)) {
                return location.getId();
            }
        }
        return 0L;
    }

    /**
     * Reverses showShimmer: the animation stops, the shimmer is removed from layout and the
     * container shows. If either view is null nothing happens.
     */
    private void hideShimmer(ShimmerView shimmer, View container) {
        if (shimmer != null && container != null) {
            shimmer.stopShimmer();
            shimmer.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The chosen parts are written back into the map passed in, so the next time this picker opens
     * it starts on that date.
     */
    private void onDateSet(HashMap<String, Integer> dateParts, TextView view, DatePicker datePicker, int year, int month, int day) {
        dateParts.put("year", year);
        dateParts.put("month", month);
        dateParts.put("day", day);

        // DatePicker months are zero-based, so month + 1 builds M/D/YYYY before reformatting;
        // month 0, day 15 gives "1/15/" followed by the year. The label uses the short pattern and
        // the presenter gets the year-month-date pattern.
        view.setText(DateUtils.reformatDate((month + 1) + "/" + day + "/" + year, DateUtils.DatePattern.SHORT_DATE_MONTH_YEAR));
        if (view.getId() == summaryStartDateView.getId()) {
            presenter.setStartDate(DateUtils.reformatDate((month + 1) + "/" + day + "/" + year, DateUtils.DatePattern.YEAR_MONTH_DATE));
        } else if (view.getId() == summaryEndDateView.getId()) {
            presenter.setEndDate(DateUtils.reformatDate((month + 1) + "/" + day + "/" + year, DateUtils.DatePattern.YEAR_MONTH_DATE));
        }
    }

    /**
     * Index 0 dismisses the dialog and starts the download with a Handler on the calling thread's
     * looper. The result comes back to onResult. Index 1 only dismisses.
     */
    private void onDownloadChoice(ActionDialogFragment dialog, int index) {
        if (index == 0) {
            dialog.dismissAllowingStateLoss();
            presenter.downloadSummaryReport(this, new Handler());
            AnalyticsTracker.Companion.getInstance().logEvent("note_summary_report", "dashboard", "button", "download_note_summary_report");
        } else if (index == 1) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The token is only unregistered, with the progress overlay shown, while the fragment is
     * visible, not being removed and still has a presenter. The analytics event is logged in every
     * case.
     */
    private void signOut() {
        if (isVisible() && !isRemoving()) {
            if (null != presenter) {
                showProgress();
                presenter.unregisterPushToken();
            }
        }
        AnalyticsTracker.Companion.getInstance().logEvent("information","dashboard","button","sign_out");
    }

    @Override
    public void showProgress() {
        // Full-screen progress overlay. hideProgress hides it again.
        progressBarFrame.setVisibility(View.VISIBLE);
    }
}
