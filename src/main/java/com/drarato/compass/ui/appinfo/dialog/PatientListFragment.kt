/*
 * Shows a searchable patient list with modality toggles, refine-tag chips and dialog-based
 * provider, location, schedule, shift and refine filters, and hands all loading and filtering to
 * PatientListPresenter. The presenter is created in onAttach, receives launch arguments in
 * onCreateView, and starts work in onViewCreated once initViews has built the views. It then calls
 * back into this fragment through the view and load-listener methods (showPatients, showProgress,
 * showLocations and others). Each filter opened replaces the FilterDialog held in filterDialog,
 * and later presenter callbacks update whichever dialog that field holds. Modality choices are
 * kept locally in selectedModalityIds and pushed to the presenter before each reload.
 */
package com.drarato.compass.ui.appinfo.dialog

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.locations.LocationsReturnObject
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.custom.SpacingDecoration
import com.drarato.compass.ui.custom.filter.FilterDialog
import com.drarato.compass.ui.filter.adapter.PatientFilterAdapter
import com.drarato.compass.ui.filter.adapter.PatientFilterItem
import com.drarato.compass.ui.filter.adapter.PatientListAdapter
import com.drarato.compass.ui.filter.adapter.ShiftFilterAdapter
import com.drarato.compass.ui.locations.view.PatientFilterView
import com.drarato.compass.ui.home.patients.presenter.LocationFilterItem
import com.drarato.compass.ui.home.patients.presenter.PatientListPresenter
import com.drarato.compass.ui.home.patients.presenter.PatientsLoadListener
import com.drarato.compass.ui.home.patients.presenter.ShiftFilterItem
import com.drarato.compass.ui.patientdetails.PatientDetailsActivity
import com.drarato.compass.ui.patientdetails.fragments.EpisodeOfCareDialog
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.Logger
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.SearchViewUtils
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.io.Serializable

/**
 * One instance serves as the presenter's view and load listener, as the listener for both
 * adapters, and as the handler for filter dialogs, clicks, search focus and menu expand/collapse
 * events, so every callback below runs on this fragment.
 */
class PatientListFragment : BaseFragment(), PatientFilterView,
        PatientListAdapter.OnPatientClickListener,
        PatientFilterAdapter.FilterClickListener, View.OnClickListener,
        FilterDialog.FilterDialogListener, MenuItem.OnActionExpandListener,
        View.OnFocusChangeListener, PatientsLoadListener {

    /**
     * The lateinit views are assigned in initViews (searchView in onCreateOptionsMenu); reading
     * one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var patientListRv: RecyclerView
    private lateinit var patientFilterListRv: RecyclerView
    private var patientsCountTv: TextView? = null
    private lateinit var patientListRefineTv: TextView
    private lateinit var ihdTv: TextView
    private lateinit var hhdTv: TextView
    private lateinit var pdTv: TextView

    /**
     * Holds one closable Chip per refine filter value; onRefineFiltersChanged rebuilds it and
     * removeRefineTag takes chips out.
     */
    private var refineTagsGroup: ChipGroup? = null

    private var patientListAdapter: PatientListAdapter? = null
    private var patientFilterAdapter: PatientFilterAdapter? = null

    /**
     * Created in onAttach and reached only through safe calls, so every forwarding method does
     * nothing while it is null.
     */
    private var presenter: PatientListPresenter? = null

    /**
     * The most recently opened filter dialog; each show*Filter method replaces it, and
     * hideLoading, showShiftFilters, showError and hideProgress update whatever it holds.
     */
    private var filterDialog: FilterDialog? = null
    private lateinit var searchView: SearchView
    /**
     * Built once in initViews and reused on tablets; applyLayoutManager only changes its span
     * count.
     */
    private var gridLayoutManager: GridLayoutManager? = null

    private var searchMenuItem: MenuItem? = null

    /**
     * Clicked adapter position plus one, so 0 means no patient was clicked; clicking position 4
     * stores 5, and showLoading later scrolls to 4.
     */
    private var selectedPosition = 0
    private var popupWindow: PopupWindow? = null
    /**
     * Reset in onViewCreated so the first onResume after the view is built does not reload the
     * list; every later resume does.
     */
    private var resumed: Boolean = false
    private var unsignedNotesLocation: String? = null

    /**
     * Modality ids as strings: "1" for the IHD toggle, "2" for HHD, and "3", "5" and "6" together
     * for PD.
     */
    private var selectedModalityIds: MutableList<String> = ArrayList()
    /**
     * Passed to the presenter in onAttach and reset there through presenter.resetTracker.
     */
    private val screenTracker = PageLoadTracker("patient list")

    companion object {
        // Takes no arguments; preset filters and the notes location reach onCreateView only
        // through an arguments Bundle set on the instance.
        @JvmStatic
        fun newInstance() = PatientListFragment()
        private val TAG = PatientListFragment::class.java.name
        // Records an analytics event only; the clicked view is ignored.
        private fun onSearchClick(view: View?) {
            AnalyticsTracker.instance.logEvent("patients", "patient_list",
                    "button", "search")
        }
        // Strips margins, backgrounds and padding from the search view's children
        private fun clearChildStyles(viewGroup: ViewGroup) {
            // Walks the tree depth first, so nested groups are cleared before their own parent's
            // settings are touched.
            if (viewGroup.childCount > 0) {
                for (i in 0 until viewGroup.childCount) {
                    val child = viewGroup.getChildAt(i)
                    if (child is ViewGroup) {
                        clearChildStyles(child)
                    }
                    // The magnifier icon keeps its left margin; every other child with margin
                    // params loses it.
                    val mlp = child.layoutParams as? ViewGroup.MarginLayoutParams
                    if (mlp != null && child.id != R.id.search_mag_icon) {
                        mlp.leftMargin = 0
                    }
                    child.background = null
                    // Image views keep a 4dp right padding so icons stay apart from the next
                    // child; all other children get zero padding.
                    if(child is AppCompatImageView) {
                        child.setPadding(0,0,UiUtils.dpToPx(viewGroup.context, 4f).toInt(),0)
                    }
                    else
                        child.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    /**
     * Returns early until the fragment has a view. Tablets use the shared grid with 3 spans in
     * landscape and 2 in portrait; phones get a fresh LinearLayoutManager on each call.
     */
    private fun applyLayoutManager() {
        val context = view?.context ?: return

        if (UiUtils.isTablet(context)) {
            val spanCount = if (UiUtils.isLandscape(context)) 3 else 2
            gridLayoutManager?.spanCount = spanCount
            patientListRv.layoutManager = gridLayoutManager
        } else {
            patientListRv.layoutManager = LinearLayoutManager(this.context)
        }
    }

    /**
     * Used when a patient has more than one episode of care: the dialog lists the ids and onApply
     * opens the details screen with the id at the chosen position. Committing with state loss
     * allowed means the add does not throw if the activity has already saved its state.
     */
    private fun showModalitySelection(patient: ListItem) {
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()

        fragmentTransaction?.let {
            val dialog = EpisodeOfCareDialog.newInstance(
                    getString(R.string.title_select_modality),
                    getString(R.string.desc_modality_selection),
                    patient.episodeOfCareFHIRIds)
            dialog.setDialogListener(object : EpisodeOfCareDialog.DialogListener {
                override fun onCancel() {
                    dialog.dismissAllowingStateLoss()
                }

                override fun onApply(selectedEpisodePosition: Int) {
                    PatientDetailsActivity.launch(activity as FragmentActivity, patient, patient.episodeOfCareFHIRIds?.get(selectedEpisodePosition))
                    dialog.dismissAllowingStateLoss()
                }
            })
            dialog.isCancelable = true
            fragmentTransaction.add(dialog, TAG).commitAllowingStateLoss()
        }
    }

    /**
     * Phones get a full dialog through show; tablets get one anchored to the clicked chip through
     * showAt. Nothing happens without an activity or a dialog.
     */
    private fun showFilterDialog(anchor: View) {
        val activity = activity ?: return
        if (!UiUtils.isTablet(activity)) {
            filterDialog?.show(activity.supportFragmentManager, FilterDialog::class.java.canonicalName)
        } else {
            filterDialog?.showAt(activity.supportFragmentManager, FilterDialog::class.java.canonicalName, anchor)
        }
    }

    /**
     * Filter index 4 marks the refine dialog, which opens with the presenter's current refine map.
     * The dialog is built and its listener set even when canShowUi is false; on tablets it is
     * anchored to the refine text view.
     */
    private fun showRefineFilter() {
        val filterArgs = Bundle()
        filterArgs.putInt("selected_filter", 4)
        filterArgs.putSerializable("filter_selected_filters", presenter?.getRefineFilterMap())
        filterDialog = FilterDialog.newInstance(filterArgs, "patient_list", "refine_filter", "patient list")
        filterDialog?.setFilterListener(this)
        if (canShowUi()) {
            val activity = activity ?: return
            if (isPhoneLayout) {
                filterDialog?.show(activity.supportFragmentManager, FilterDialog::class.java.canonicalName)
            } else {
                filterDialog?.showAt(activity.supportFragmentManager, FilterDialog::class.java.canonicalName, patientListRefineTv)
            }
        }
    }

    /**
     * The selected state drives the toggle's checked look.
     */
    private fun setFilterSelected(modalityView: TextView?, stateSelected: Boolean) {
        modalityView?.isSelected = stateSelected
    }

    // The PD filter covers three modality type ids
    private fun addModalityTypes(modalityTypeIds: MutableList<String>) {
        modalityTypeIds.add("3")
        modalityTypeIds.add("5")
        modalityTypeIds.add("6")
    }

    /**
     * Disables filter chip clicks while locations reload; showLocations turns them back on.
     */
    private fun resetFilterState() {
        if (canShowUi()) {
            patientFilterAdapter?.clickEnabled = false
        }
        presenter?.loadLocations(false)
    }

    /**
     * Adding "2" logs an analytics event, removing it does not; either way the toggle state is
     * redrawn, the whole list is pushed to the presenter and the patients are fetched again.
     */
    private fun toggleHhdFilter() {
        if (selectedModalityIds.contains("2")) {
            selectedModalityIds.remove("2")
        } else {
            selectedModalityIds.add("2")
            AnalyticsTracker.instance.logEvent("patients", "patient_list",
                    "filter", "hhd")
        }
        setFilterSelected(hhdTv, selectedModalityIds.contains("2"))
        presenter?.setModalityTypeIds(selectedModalityIds)
        presenter?.callGetPatientsApiOnFilterSelection()
    }

    /**
     * Same toggle, push and reload sequence as toggleHhdFilter, using id "1".
     */
    private fun toggleIhdFilter() {
        if (selectedModalityIds.contains("1")) {
            selectedModalityIds.remove("1")
        } else {
            selectedModalityIds.add("1")
            AnalyticsTracker.instance.logEvent("patients", "patient_list",
                    "filter", "ihd")
        }
        setFilterSelected(ihdTv, selectedModalityIds.contains("1"))
        presenter?.setModalityTypeIds(selectedModalityIds)
        presenter?.callGetPatientsApiOnFilterSelection()
    }

    /**
     * Filter index 1 marks the location dialog. It can be dismissed only once a location is
     * already selected, so a first-time user has to pick one. With no location filters an error
     * dialog is shown and filterDialog is cleared instead.
     */
    private fun showLocationFilter(clickedView: View) {
        val filterArgs = Bundle()
        filterArgs.putParcelableArrayList("filter_locations_values", presenter?.getAvailableLocations() as ArrayList<out Parcelable?>)
        filterArgs.putInt("selected_filter", 1)
        filterDialog = FilterDialog.newInstance(filterArgs, "patient_list", "location_filter", "patient list")
        filterDialog?.isCancelable = presenter?.hasLocationSelected() ?: false
        filterDialog?.setFilterListener(this)
        if (canShowUi()) {
            if (AndroidUtils.isNullOrEmpty(presenter?.getLocationFilters())) {
                showDialog(getString(R.string.error), getString(R.string.no_locations_error_msg), getString(R.string.ok), null)
                filterDialog = null
            } else {
                showFilterDialog(clickedView)
            }
        }
    }

    /**
     * The presence of "3" stands for the whole PD group, so all three ids are added or removed
     * together; with ["1","3","5","6"] a click leaves ["1"].
     */
    private fun togglePdFilter() {
        if (selectedModalityIds.contains("3")) {
            removeModalityTypes(selectedModalityIds)
        } else {
            addModalityTypes(selectedModalityIds)
            AnalyticsTracker.instance.logEvent("patients", "patient_list",
                    "filter", "pd")
        }
        setFilterSelected(pdTv, selectedModalityIds.contains("3"))
        presenter?.setModalityTypeIds(selectedModalityIds)
        presenter?.callGetPatientsApiOnFilterSelection()
    }

    /**
     * Filter index 0 marks the provider dialog. If the presenter has no provider ids yet it loads
     * them, and hideLoading later passes the result into the open dialog through setProviders.
     */
    private fun showProviderFilter(clickedView: View) {
        val filterArgs = Bundle()
        filterArgs.putParcelableArrayList("filter_providers_values", presenter?.getProviders() as ArrayList<out Parcelable?>)
        filterArgs.putSerializable("filter_selected_filters", presenter?.getSelectedProviders() as Serializable)
        filterArgs.putInt("selected_filter", 0)
        filterDialog = FilterDialog.newInstance(filterArgs, "patient_list", "provider_filter", "patient list")
        filterDialog?.setFilterListener(this)
        if (canShowUi()) {
            showFilterDialog(clickedView)
        }
        if (AndroidUtils.isNullOrEmpty(presenter?.getProviderIds())) {
            presenter?.loadProviders()
        }
    }

    /**
     * v is the chip whose close icon was tapped; View.findViewById returns the view itself when
     * its id matches. The filter is removed by the chip's text, and the list is reloaded.
     */
    private fun removeRefineTag(v: View) {
        val tagTv = v.findViewById<Chip>(R.id.refine_tag_tv)
        refineTagsGroup?.removeView(tagTv)
        presenter?.removeRefineFilter(tagTv.text.toString())
        presenter?.callGetPatientsApiOnFilterSelection()
    }

    /**
     * Filter index 2 marks the schedule dialog, which opens with the presenter's current schedule
     * map.
     */
    private fun showScheduleFilter(clickedView: View) {
        val filterArgs = Bundle()
        filterArgs.putInt("selected_filter", 2)
        filterArgs.putSerializable("filter_selected_filters", presenter?.getRefineScheduleMap())
        filterDialog = FilterDialog.newInstance(filterArgs, "patient_list", "schedule_filter", "patient list")
        filterDialog?.setFilterListener(this)
        if (canShowUi()) {
            showFilterDialog(clickedView)
        }
    }

    /**
     * Filter index 3 marks the shift dialog. Shifts are requested after it opens, and
     * showShiftFilters fills them in only while the held dialog still uses a ShiftFilterAdapter.
     */
    private fun showShiftFilter(clickedView: View) {
        val filterArgs = Bundle()
        filterArgs.putParcelableArrayList("filter_shifts_values", presenter?.getShiftFilterItems() as ArrayList<out Parcelable?>)
        filterArgs.putSerializable("filter_selected_filters", presenter?.getShiftFilterItems() as Serializable)
        filterArgs.putInt("selected_filter", 3)
        filterDialog = FilterDialog.newInstance(filterArgs, "patient_list", "shift_filter", "patient list")
        filterDialog?.setFilterListener(this)
        if (canShowUi()) {
            showFilterDialog(clickedView)
        }
        presenter?.getDialysisShifts()
    }

    /**
     * Undoes addModalityTypes by removing the three PD ids.
     */
    private fun removeModalityTypes(modalityTypeIds: MutableList<String>) {
        modalityTypeIds.remove("3")
        modalityTypeIds.remove("5")
        modalityTypeIds.remove("6")
    }

    /**
     * Selects HHD and PD without reloading. It runs from onCreateView before any views exist, so
     * initViews later shows these choices on the toggles.
     */
    private fun applyPresetFilters() {
        selectedModalityIds.add("2")
        addModalityTypes(selectedModalityIds)
        presenter?.setModalityTypeIds(selectedModalityIds)
    }

    /**
     * Marks the list as failed when a presenter exists but no location is selected, and refreshes
     * the held dialog only when it reports it can be shown.
     */
    override fun hideProgress() {
        patientListAdapter?.setFailed(presenter != null && !presenter!!.hasLocationSelected())
        if (filterDialog != null && filterDialog!!.isSafeToShow()) {
            filterDialog!!.refresh()
        }
    }

    /**
     * Shift results are dropped if the user has since switched the dialog to another filter.
     */
    override fun showShiftFilters(shifts: List<ShiftFilterItem>) {
        if (filterDialog?.adapter is ShiftFilterAdapter) {
            filterDialog?.setShifts(shifts)
        }
    }

    /**
     * The full notifyDataSetChanged makes the adapter rebind every row with the error state.
     */
    override fun showPatientsError(error: String) {
        patientListAdapter?.setError(error)
        patientListAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the map values become chip labels. Each chip's close icon routes to onClick, which
     * sends it to removeRefineTag because the chip carries the refine_tag_tv id.
     */
    override fun onRefineFiltersChanged(selectedFilterMap: Map<String, String?>) {
        refineTagsGroup?.visibility = View.VISIBLE
        // Tags are rebuilt from scratch on every change, one chip per selected filter value.
        refineTagsGroup?.removeAllViews()
        for (name in selectedFilterMap.values) {
            val chipTv = layoutInflater.inflate(R.layout.patient_list_refine_tag, null) as Chip
            chipTv.text = name
            chipTv.setOnCloseIconClickListener(this)
            refineTagsGroup?.addView(chipTv)
        }
    }

    /**
     * The selectedFilter index tells the presenter which dialog produced the map.
     */
    override fun onFiltersApplied(selectedFilterMap: Map<String, String>, selectedFilter: Int) {
        presenter?.applyFilterSelection(selectedFilterMap, selectedFilter)
    }

    /**
     * Zero episode ids opens nothing, one opens the details screen with that id, and more than one
     * asks the user to choose. The position is stored before these checks, so it is recorded even
     * when nothing opens.
     */
    override fun onPatientClicked(patient: ListItem, position: Int) {
        selectedPosition = position + 1
        val selectedIdsSize = patient?.episodeOfCareFHIRIds?.size ?: 0
        if (patient != null && patient.episodeOfCareFHIRIds != null && selectedIdsSize > 0) {
            if (canShowUi()) {
                if (selectedIdsSize > 1) {
                    showModalitySelection(patient)
                } else {
                    PatientDetailsActivity.launch(activity as FragmentActivity, patient, patient.episodeOfCareFHIRIds?.get(0))
                }
            }
        }
    }

    /**
     * Hides the keyboard and dismisses any open dialog so only one filter dialog is showing. Types
     * 0 to 3 choose the dialog; any other type is ignored.
     */
    override fun onFilterClicked(filter: PatientFilterItem, clickedView: View) {
        UiUtils.hideKeyboard(activity)
        filterDialog?.dismiss()
        when (filter.type) {
            0 -> showProviderFilter(clickedView)
            1 -> showLocationFilter(clickedView)
            2 -> showScheduleFilter(clickedView)
            3 -> showShiftFilter(clickedView)
        }
    }

    /**
     * Scrolls back to the last clicked patient, or to the top when none was clicked.
     */
    override fun showLoading() {
        if (selectedPosition != 0) {
            patientListRv.scrollToPosition(selectedPosition - 1)
        } else {
            patientListRv.scrollToPosition(selectedPosition)
        }
    }

    /**
     * Only the filter dialog shows the failure, as its no-data state; nothing happens without a
     * dialog or while the activity is finishing.
     */
    override fun showError(error: String?) {
        if (activity != null && !activity!!.isFinishing) {
            filterDialog?.showNoData()
        }
    }

    /**
     * Sends the loaded providers and current selection into the held dialog, using empty
     * collections when the presenter is null.
     */
    override fun hideLoading() {
        filterDialog?.setProviders(presenter?.getProviders() ?: ArrayList(),
                presenter?.getSelectedProviders() ?: HashMap())
    }

    /**
     * Clearing the error first stops a previous failure message from staying above fresh results.
     */
    override fun showPatients(listItems: List<ListItem>) {
        patientListAdapter?.setError("")
        patientListAdapter?.setPatients(listItems)
        patientListAdapter?.notifyDataSetChanged()
    }

    /**
     * The location list itself is not used: filter chips are re-enabled and the chip at adapter
     * position 1 is clicked in code. If that row is not laid out, the holder lookup returns null
     * and no click happens.
     */
    override fun showLocations(locations: List<LocationsReturnObject>) {
        patientFilterAdapter?.clickEnabled = true
        val holder = patientFilterListRv.findViewHolderForAdapterPosition(1)
        holder?.itemView?.performClick()
    }

    /**
     * Builds a new horizontal adapter on every call instead of updating the old one; showItems is
     * what updates an existing adapter.
     */
    override fun showFilteredItems(patientFilterList: List<PatientFilterItem>) {
        patientFilterAdapter = PatientFilterAdapter(patientFilterList.toMutableList())
        patientFilterListRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        patientFilterAdapter?.listener = this
        patientFilterListRv.adapter = patientFilterAdapter
    }

    /**
     * Skipped while the fragment is detached, because the label needs a Context.
     */
    override fun showCount(totalCount: Int) {
        context?.let { patientsCountTv?.text = UiUtils.patientsCountLabel(it, totalCount) }
    }

    override fun onLocationApplied(selectedFilter: LocationFilterItem) {
        presenter?.setSelectedLocation(selectedFilter)
    }

    /**
     * Dismisses any popup and drops the reference so it is not dismissed twice.
     */
    override fun clearFilters() {
        popupWindow?.dismiss()
        popupWindow = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created in onAttach so that onCreateView can apply shortcut and notes-location filters
        // before any view exists. The fragment is passed twice: once as the view and once as the
        // refine-filter listener.
        presenter = PatientListPresenter(
                this.context,
                this,
                ApiEndpoints.getRoundingPatients(),
                ApiEndpoints.getProviders(),
                ApiEndpoints.getDialysisShifts(),
                ApiEndpoints.getUserSettingLocations(),
                screenTracker,
                AppSession.getInstance(),
                this,
                SchedulerTransformers(),
                AnalyticsTracker.instance,
                ContextStringProvider(context)
        )
        // Resets page-load timing for this screen as soon as the presenter exists.
        presenter?.resetTracker()
    }

    /**
     * The refine label, the three modality toggles and every refine chip share this handler and
     * are told apart by view id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.patient_list_refine_tv -> showRefineFilter()
            R.id.ihd_tv -> toggleIhdFilter()
            R.id.hhd_tv -> toggleHhdFilter()
            R.id.pd_tv -> togglePdFilter()
            R.id.refine_tag_tv -> removeRefineTag(view)
        }
    }

    /**
     * Rotation on a tablet switches between 2 and 3 grid columns.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLayoutManager()
    }

    /**
     * Clearing the menu first stops items from being added again each time the menu is rebuilt.
     * The search view is sized to the full display width, its close button starts disabled, and
     * the presenter subscribes to query changes each time this runs.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_search_home_activity, menu)
        searchMenuItem = menu.findItem(R.id.action_search)
        searchView = searchMenuItem?.actionView as SearchView
        searchView.minimumWidth = UiUtils.getDisplayMetrics(context).widthPixels
        searchView.maxWidth = UiUtils.getDisplayMetrics(context).widthPixels
        searchView.isIconified = true
        searchView.isSubmitButtonEnabled = true
        searchView.findViewById<View>(R.id.search_close_btn).isEnabled = false
        searchView.setOnSearchClickListener { view: View? -> onSearchClick(view) }
        // The inner text field is looked up by the platform id; a NullPointerException from a
        // missing child is logged, and the rest of the setup still runs.
        try {
            val searchText = searchView.findViewById<EditText>(R.id.search_src_text)
            searchText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            searchText.setTextColor(ContextCompat.getColor(searchView.context, R.color.steel))
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.body_title))
        } catch (e: NullPointerException) {
            Logger.logException(TAG, e)
        }
        clearChildStyles(searchView)
        searchMenuItem?.setOnActionExpandListener(this)
        searchView.setOnQueryTextFocusChangeListener(this)
        searchView.setOnCloseListener(null)
        if (presenter != null) {
            presenter!!.subscribeSearch(SearchViewUtils.searchQueryObservable(searchView))
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Arguments are applied to the presenter before the layout is inflated. When
     * filter_shifts_values is present, filter_locations_values (with at least one entry) and
     * filter_schedule_values must also be present, or the !! calls throw. A shift value of "11"
     * also preselects the HHD and PD modalities.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val bundle = arguments
        if (bundle != null && !bundle.isEmpty) {
            val shiftType = bundle.getString("filter_shifts_values")
            if (shiftType != null) {
                presenter?.onFilterSelected(
                        bundle.getStringArrayList("filter_locations_values")!![0],
                        bundle.getString("filter_schedule_values")!!,
                        shiftType)
                if (("11" == shiftType)) {
                    applyPresetFilters()
                }
            }
            val notesLocation = bundle.getString("unsigned_notes_location")
            unsignedNotesLocation = notesLocation
            if (notesLocation != null) {
                presenter?.onUnsignedNoteSelected(notesLocation)
            }
        }
        return inflater.inflate(R.layout.fragment_patient_list, container, false)
    }

    /**
     * The presenter is released before the view is torn down, so its work stops while the views
     * still exist.
     */
    override fun onDestroyView() {
        presenter?.release()
        super.onDestroyView()
    }

    /**
     * Losing focus with an empty query collapses the search item and resets the query; losing
     * focus with text keeps it expanded and only hides the keyboard.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus && searchView.query.isEmpty()) {
            searchMenuItem?.collapseActionView()
            searchView.setQuery("", false)
            return
        }
        if (!hasFocus && searchView.query.isNotEmpty()) {
            searchMenuItem?.expandActionView()
            searchView.isIconified = false
            UiUtils.hideKeyboardForView(searchView)
        }
    }

    /**
     * Returning false stops the item from collapsing, so collapse goes ahead only when the
     * fragment can show UI, is visible and the presenter returns true for the current query.
     */
    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        return if (canShowUi() && isVisible) {
            presenter?.onSearchQueryChanged(searchView.query.toString()) == true
        } else {
            false
        }
    }

    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
        return true
    }

    /**
     * The first resume after onViewCreated only sets the flag; later resumes, such as returning
     * from the details screen, fetch the patients again.
     */
    override fun onResume() {
        super.onResume()
        if (resumed) {
            presenter?.callGetPatientsApiOnFilterSelection()
        } else {
            resumed = true
        }
    }

    /**
     * initViews runs before the presenter is told the view exists, so its callbacks find the
     * RecyclerViews and adapters already in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        resumed = false
        initViews(view)
        presenter?.setFiltersUpdate(this)
        presenter?.onViewCreated()
    }

    /**
     * Progress goes to the filter dialog only when a location is selected (or there is no
     * presenter), the selected providers are non-empty or null, and the dialog can be shown; every
     * other case shows the list's loading row. With a location selected but no providers chosen,
     * the list shows loading.
     */
    override fun showProgress() {
        if ((presenter == null || presenter!!.hasLocationSelected()) && presenter?.getSelectedProviders()?.isEmpty() != true) {
            if (filterDialog?.isSafeToShow() == true) {
                filterDialog?.showProgress()
            } else {
                patientListAdapter?.setLoading()
            }
        } else {
            patientListAdapter?.setLoading()
        }
    }

    override fun onShiftsApplied(selectedFilters: List<ShiftFilterItem>) {
        presenter?.setShiftFilters(selectedFilters)
    }

    /**
     * Updates the existing filter adapter in place, unlike showFilteredItems.
     */
    override fun showItems(newFilters: List<PatientFilterItem>) {
        patientFilterAdapter?.setFilters(newFilters)
    }

    /**
     * Clears the search text without submitting it.
     */
    override fun showEmptyState() {
        searchView.setQuery("", false)
    }

    /**
     * Item decorations are added on every call, so calling this again on the same view adds the
     * spacing again. The grid manager must exist before applyLayoutManager runs, and the presenter
     * is asked for filter items only after the patient adapter is attached.
     */
    protected fun initViews(view: View) {
        patientListRv = view.findViewById(R.id.rv_patient_list)
        patientListRv.addItemDecoration(SpacingDecoration(
                resources.getDimension(R.dimen.margin_nano).toInt(),
                resources.getDimension(R.dimen.margin_nano).toInt(),
                resources.getDimension(R.dimen.margin_nano).toInt(),
                resources.getDimension(R.dimen.margin_nano).toInt()))
        patientFilterListRv = view.findViewById(R.id.rv_patient_filter_list)
        patientFilterListRv.addItemDecoration(SpacingDecoration(
                resources.getDimension(R.dimen.dimen_5dp).toInt(),
                resources.getDimension(R.dimen.dimen_5dp).toInt(),
                0,
                0))

        patientListRv.addOnScrollListener(ScrollListener())

        patientListAdapter = PatientListAdapter(ArrayList())
        patientListAdapter?.setListener(this)

        // Starts with 2 spans; applyLayoutManager sets the real count for the device orientation.
        gridLayoutManager = GridLayoutManager(context, 2)
        // View types 0, 1 and 3 use the grid's current span count and type 2 uses one span; any
        // other type, or a missing adapter, returns 0.
        gridLayoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View types 0, 1 and 3 take the full row, type 2 takes a single span
                return when (patientListAdapter?.getItemViewType(position)) {
                    0,
                    3,
                    1 -> gridLayoutManager?.spanCount ?:0
                    2 -> 1
                    else -> 0
                }
            }
        }

        applyLayoutManager()

        patientListRv.adapter = patientListAdapter
        presenter?.showFilterItems()
        patientsCountTv = view.findViewById(R.id.patients_count_tv)
        patientListRefineTv = view.findViewById(R.id.patient_list_refine_tv)
        refineTagsGroup = view.findViewById(R.id.refine_tags_cg)
        ihdTv = view.findViewById(R.id.ihd_tv)
        hhdTv = view.findViewById(R.id.hhd_tv)
        pdTv = view.findViewById(R.id.pd_tv)
        patientListRefineTv.setOnClickListener(this)
        ihdTv.setOnClickListener(this)
        hhdTv.setOnClickListener(this)
        pdTv.setOnClickListener(this)
        // Brings the toggles in line with selections made before the view existed, such as presets
        // from arguments. PD is shown as selected by checking "3" alone.
        setFilterSelected(ihdTv, selectedModalityIds.contains("1"))
        setFilterSelected(hhdTv, selectedModalityIds.contains("2"))
        setFilterSelected(pdTv, selectedModalityIds.contains("3"))
    }

    /**
     * Disables search and filter chips together; dismissDialog turns both back on.
     */
    override fun hideEmptyState() {
        if (canShowUi()) {
            searchMenuItem?.isEnabled = false
            patientFilterAdapter?.clickEnabled = false
        }
    }

    /**
     * With a location selected the patient request is retried; otherwise locations are reloaded
     * with chips disabled.
     */
    override fun onTimeout() {
        if (presenter?.hasLocationSelected() == true) {
            presenter?.callGetPatientsApiOnFilterSelection()
        } else {
            resetFilterState()
        }
    }

    override fun dismissDialog() {
        if (canShowUi()) {
            searchMenuItem?.isEnabled = true
            patientFilterAdapter?.clickEnabled = true
        }
    }
    /**
     * Reports every scroll to the presenter so it can decide whether to load another page.
     */
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager

            val visibleItemCount = layoutManager?.childCount ?: 0
            val totalItemCount = layoutManager?.itemCount ?: 0
            var firstVisibleItemPosition: Int? = null

            // Uses the same tablet test as applyLayoutManager, so the cast matches the manager
            // that method installed; GridLayoutManager is itself a LinearLayoutManager.
            if (UiUtils.isTablet(recyclerView.context)) {
                firstVisibleItemPosition = (layoutManager as GridLayoutManager?)?.findFirstVisibleItemPosition()
            } else {
                firstVisibleItemPosition = (layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()
            }

            // A missing first position is passed as 0. Any vertical movement hides the keyboard,
            // while purely horizontal movement does not.
            presenter?.loadMoreIfNeeded(dy, visibleItemCount, totalItemCount, firstVisibleItemPosition ?: 0)
            if (dy != 0) {
                UiUtils.hideKeyboard(activity)
            }
        }
    }
}
