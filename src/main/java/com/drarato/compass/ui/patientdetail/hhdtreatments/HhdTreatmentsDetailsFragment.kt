/*
 * Shows a patient's treatment and vitals tables as tabs in a view pager that cannot be swiped. The
 * patient id comes from the fragment arguments. The presenter is built in onCreate and starts
 * loading in onViewCreated. It then reports back through the TableItemView callbacks: showTable
 * fills the treatments tab, updateTable fills or appends the vitals tab, and showError drops the
 * vitals tab. Each callback edits a ViewPagerItem in tabsAdapter, marks it dirty and notifies the
 * adapter, so every callback relies on tabsAdapter having been assigned in onViewCreated.
 */
package com.drarato.compass.ui.patientdetail.hhdtreatments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.FragmentHhdTreatmentsDetailsBinding
import com.drarato.compass.ui.custom.tableview.adapter.BaseTableAdapter
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.patientdetails.fragments.InformationDialogFragment
import com.drarato.compass.ui.prescription.accessdetails.BaseSectionFragment
import com.drarato.compass.util.SchedulerTransformers
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class HhdTreatmentsDetailsFragment : BaseSectionFragment(), TableItemView,
    BaseTableAdapter.OnTextSelectedListener {

    /**
     * Built once in onCreate. It is the source of the table callbacks and of the showWeekDay flag.
     */
    private lateinit var treatmentsDetailsPresenter: HhdTreatmentsPresenter
    /**
     * This is the container passed to onCreateView. Its parent is the view whose height sizes the
     * pager, so the fragment must be added to a real container or later reads of this lateinit
     * throw.
     */
    private lateinit var fragmentParentView: ViewGroup
    private lateinit var tabsAdapter: TreatmentsTabsAdapter

    /**
     * Nulled in onDestroyView, which is why every view access goes through safe calls.
     */
    private var binding: FragmentHhdTreatmentsDetailsBinding? = null
    /**
     * Stays null when no id was passed, and then nothing is loaded.
     */
    private var patientMasterId: String? = null

    private fun readPatientIdArgument() {
        patientMasterId = arguments?.getString("patient_master_id")
    }

    /**
     * Example: a 120 px tab strip plus a dimen_8dp that resolves to 24 px gives an offset of 144
     * px. A null binding counts the tab strip as 0.
     */
    private fun computeTabHeaderOffset(): Int =
        (binding?.tabLayout?.height ?: 0) + resources.getDimensionPixelSize(
            R.dimen.dimen_8dp
        )

    private fun createPresenter() {
        treatmentsDetailsPresenter = HhdTreatmentsPresenter(
            context,
            this,
            PageLoadTracker("treatments details"),
            ApiEndpoints.getHhdTreatments(),
            SchedulerTransformers()
        )
    }

    /**
     * Callbacks use these values to find which tab item they update, not its position.
     */
    enum class TabType {
        TREATMENTS,
        VITALS
    }

    companion object {

        private val TAG = HhdTreatmentsDetailsFragment::class.java.name

        fun getTag() = TAG

        /**
         * The key must match the one read in readPatientIdArgument. A null id is stored as is.
         */
        @JvmStatic
        fun newInstance(patientMasterId: String?): HhdTreatmentsDetailsFragment {
            val fragment = HhdTreatmentsDetailsFragment()
            val args = Bundle()
            args.putString("patient_master_id", patientMasterId)
            fragment.arguments = args
            return fragment
        }
    }

    // Sizes the view pager to fill the parent's height below the tab strip once layout is done.
    private fun updateLayoutHeights() {
        // Both views are flagged for relayout so the listener below runs after a fresh layout
        // pass.
        binding?.viewPager?.forceLayout()
        binding?.tabLayout?.forceLayout()
        val viewPagerLayoutParams = binding?.viewPager?.layoutParams
        fragmentParentView.let {
            // One-shot listener that removes itself first, so each call resizes the pager once.
            // Example: a parent 1800 px tall with a 144 px offset gives a pager 1656 px tall.
            it.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    fragmentParentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Measures the container's parent, not the container, and assumes that parent
                    // is a ViewGroup.
                    val parentView = fragmentParentView.parent as ViewGroup
                    val fragmentParentHeight = parentView.height
                    viewPagerLayoutParams?.height = fragmentParentHeight - computeTabHeaderOffset()
                    binding?.viewPager?.layoutParams = viewPagerLayoutParams
                }
            })
        }
    }

    override fun hideProgress() {
        super.hideProgress()
        binding?.progressBar?.visibility = View.GONE
    }

    override fun onRefresh() {
        // Flags the treatments tab to show its no-records state and rebinds it. Vitals are left
        // unchanged.
        tabsAdapter.items.find { it.dataType == TabType.TREATMENTS }?.apply {
            showNoRecordsFound = true
            dirty = true
        }
        tabsAdapter.notifyDataSetChanged()
    }

    override fun showTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        binding?.tabLayout?.visibility = View.VISIBLE
        // Posted so the height is computed after the now-visible tab strip has been measured.
        binding?.tabLayout?.post {
            updateLayoutHeights()
        }

        tabsAdapter.items.find { it.dataType == TabType.TREATMENTS }?.apply {
            this.rowHeaderList = rowHeaderList
            this.cellValues = cellValues
            // The week-day header is a setting of the whole adapter, driven by the presenter, not
            // a field of this item.
            tabsAdapter.setHeaderEnabled(treatmentsDetailsPresenter.showWeekDay)
            this.columnHeaderList = columnHeaderList
            this.shouldHideUnitsColumn = true
            // dirty tells the adapter this item has new data to bind on the following
            // notifyDataSetChanged.
            this.dirty = true
        }
        tabsAdapter.notifyDataSetChanged()
    }

    override fun onTextSelected(comment: String) {
        // Opens the selected comment in a cancelable information dialog. Nothing happens if the
        // fragment is detached from its activity.
        activity?.let {
            val transaction = it.supportFragmentManager.beginTransaction()
            InformationDialogFragment.newInstance(comment).apply {
                isCancelable = true
                show(transaction, InformationDialogFragment.getTag())
            }
        }
    }

    override fun hideLoading() {
        binding?.tabLayout?.visibility = View.VISIBLE
        tabsAdapter.items.find { it.dataType == TabType.TREATMENTS }?.apply {
            showNoRecordsFound = true
            dirty = true
            // The notify sits inside apply, so it is skipped when there is no treatments item.
            tabsAdapter.notifyDataSetChanged()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The parent height may change on rotation, so the pager is resized and its pages rebound.
        updateLayoutHeights()
        tabsAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the presenter exists so the id is ready when onViewCreated starts loading.
        readPatientIdArgument()

        createPresenter()
        treatmentsDetailsPresenter.resetTracker()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // A null container leaves fragmentParentView unassigned.
        container?.let {
            fragmentParentView = it
        }

        binding = FragmentHhdTreatmentsDetailsBinding.inflate(
            inflater,
            container,
            false
        )

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading starts before tabsAdapter is created below, so results must arrive after this
        // method returns.
        patientMasterId?.let {
            treatmentsDetailsPresenter.loadForPatient(it)
        }

        // Starts empty; setupTabs supplies the first item.
        tabsAdapter = TreatmentsTabsAdapter(
            arrayListOf<ViewPagerItem>(),
            fragmentParentView.parent as ViewGroup,
            this
        )
        binding?.viewPager?.adapter = tabsAdapter
        // With swiping off, pages change only through the tab listener below.
        binding?.viewPager?.isUserInputEnabled = false

        setupTabs(view)
        val tabLayout = binding?.tabLayout
        val viewPager = binding?.viewPager
        if (tabLayout != null && viewPager != null) {
            // Tab labels come from each item's tabTitle at the same position.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.text = tabsAdapter.items[position].tabTitle
            }.attach()
        }

        binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Finds the page by matching title text, so titles must be unique. No match gives
                // -1.
                val tabPosition = tabsAdapter.items.indexOfFirst { it.tabTitle == tab?.text }
                tabsAdapter.resumeHolders()
                binding?.viewPager?.setCurrentItem(tabPosition, true)
                tabsAdapter.pauseHolders()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    override fun showProgress() {
        super.showProgress()
        binding?.progressBar?.visibility = View.VISIBLE
    }

    override fun showError() {

        // Removing the item and the tab at the same index keeps the adapter list and the tab strip
        // aligned. If there is no vitals tab, nothing changes.
        val vitalsTabIndex = tabsAdapter.items.indexOfFirst {
            it.dataType == TabType.VITALS
        }
        if (vitalsTabIndex > -1) {
            tabsAdapter.items.removeAt(vitalsTabIndex)
            binding?.tabLayout?.removeTabAt(vitalsTabIndex)
            tabsAdapter.notifyDataSetChanged()
        }
    }

    override fun updateTable(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>,

        ) {
        binding?.tabLayout?.visibility = View.VISIBLE
        binding?.tabLayout?.post {
            updateLayoutHeights()
        }

        // The first call appends a vitals tab after treatments; later calls overwrite that tab's
        // data in place.
        tabsAdapter.items.find { it.dataType == TabType.VITALS }?.let {
            it.rowHeaderList = rowHeaderList
            it.cellValues = cellValues
            it.columnHeaderList = columnHeaderList
            it.shouldHideUnitsColumn = true
            it.dirty = true
        } ?: run {
            tabsAdapter.items.add(
                ViewPagerItem(
                    null,
                    getString(R.string.vitals_tab),
                    false,
                    true,
                    TabType.VITALS,
                    rowHeaderList,
                    columnHeaderList,
                    cellValues,
                    true
                )
            )
        }
        tabsAdapter.notifyDataSetChanged()
    }

    protected fun setupTabs(view: View) {
        // The list holds only the treatments tab, and only while a context exists. It replaces
        // whatever the adapter held.
        val tabList = arrayListOf<ViewPagerItem>()

        context?.let {
            tabList.add(
                ViewPagerItem(
                    null,
                    getString(R.string.treatments_tab),
                    false,
                    true,
                    TabType.TREATMENTS,
                    dirty = true
                )
            )
        }
        tabsAdapter.replaceItems(tabList)
        updateLayoutHeights()
    }
}
