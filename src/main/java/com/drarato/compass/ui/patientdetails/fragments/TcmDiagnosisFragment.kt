/*
 * Hosts a patient's diagnosis screen as a tab pager: a problems tab and, when a note presenter was
 * supplied, a new-diagnosis lookup tab and a favourites tab whose title carries a count. The
 * companion's newInstance puts the patient ids in the arguments and sets the presenter and store
 * fields directly. onCreate builds the favourites presenter and reads those ids. onViewCreated
 * builds the tabs and asks the presenter to load favourites. The presenter answers through
 * showAdditionalDiagnosesList, which stores the count and rewrites the favourites tab title.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.FeatureFlags
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.featureflags.FeatureFlag
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.TcmDiagnosisDetailsBinding
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.patientdetails.adapters.TabItemsAdapter
import com.drarato.compass.ui.patientdetails.adapters.ViewPagerItem
import com.drarato.compass.ui.patientdetails.contracts.AdditionalDiagnosesView
import com.drarato.compass.ui.patientdetails.diagnoses.FavoriteDiagnosesPresenter
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference

class TcmDiagnosisFragment : BaseTabFragment(), AdditionalDiagnosesView, DiagnosisNeededState,
    MyDxListFragment.OnDiagnosesCountChangedListener {

    private var patientMasterId: String? = null
    private var patientCareId: String? = null

    private var binding: TcmDiagnosisDetailsBinding? = null
    private lateinit var tabsAdapter: TabItemsAdapter
    private var presenter: FavoriteDiagnosesPresenter? = null

    private var compNotesPresenter: NotePresenter? = null
    private lateinit var diagnosesCodesManager: AddedDiagnosesStore

    /**
     * Set through DiagnosisNeededState and reset to false in onDestroyView, so it only describes
     * the current view.
     */
    private var needed = false
    override fun isNeeded(): Boolean {
        return needed
    }

    override fun setNeeded(needed: Boolean) {
        this.needed = needed
    }

    /**
     * Gives each tab the title and optional icon of the adapter item at the same position; an icon
     * value of -1 means no icon is set.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = tabsAdapter.tabItems[position].tabTitle
        if (tabsAdapter.tabItems[position].tabIcon != -1)
            tab.icon = ContextCompat.getDrawable(context as Context, tabsAdapter.tabItems[position].tabIcon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter needs requireContext(), so it is built here, once the fragment is
        // attached, and before anything asks it to load.
        initPresenter()
        loadArguments()
        presenter?.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = TcmDiagnosisDetailsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        needed = false
        // The binding is dropped with the view; every later access goes through binding?. and does
        // nothing until the view is created again.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty; setupTabs fills it before the mediator is attached, so tabs
        // are created from the full list.
        tabsAdapter = TabItemsAdapter(
            arrayListOf(),
            this
        )
        binding?.viewPager?.adapter = tabsAdapter
        // Swiping is turned off, so only a tab tap changes the page, through the listener below.
        binding?.viewPager?.isUserInputEnabled = false

        setupTabs(view)

        // The mediator is attached only when both the tab layout and the pager exist
        NullSafety.ifAllNotNull(binding?.tabLayout, binding?.viewPager) { views ->
            TabLayoutMediator(views[0] as TabLayout, views[1] as ViewPager2
            ) { tab, position -> configureTab(tab, position) }.attach()

        }
        binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Finds the page by comparing titles, which is why onDiagnosesCountChanged updates
                // both the tab text and the adapter item's title: if they differ, no item matches
                // and indexOfFirst returns -1.
                val index = tabsAdapter.tabItems.indexOfFirst { it.tabTitle == tab?.text }
                binding?.viewPager?.setCurrentItem(index, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // Opens on the lookup tab. With no note presenter only one tab exists, and getTabAt
        // returns null for this index, so no tab is selected here.
        binding?.tabLayout?.getTabAt(DiagnosisTab.NEW_DX_LOOKUP.index)?.select()
        binding?.viewPager?.setCurrentItem(DiagnosisTab.NEW_DX_LOOKUP.index, false)

        // The result comes back through showAdditionalDiagnosesList.
        presenter?.loadFavoriteDiagnoses()
    }

    private fun initPresenter() {
        presenter = FavoriteDiagnosesPresenter(
            context, this,
            PageLoadTracker("my_dx_list"),
            ApiEndpoints.getFavoriteDiagnoses(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(requireContext())), AppSession.getInstance()
        )
    }


    fun loadArguments() {
        arguments?.let {
            patientMasterId = it.getString("patient_master_id")
            patientCareId = it.getString("patient_care_id")
        }
    }

    /**
     * Tabs are added in the order problems, lookup, favourites, which must match the indexes in
     * DiagnosisTab.
     */
    protected fun setupTabs(view: View) {
        binding?.tabLayout?.visibility = View.VISIBLE
        val tabItems = mutableListOf<ViewPagerItem>()

        tabItems.add(
            ViewPagerItem(
                getString(R.string.problems_tab),
                fragment = if (FeatureFlags.isFeatureEnabled(FeatureFlag.EDIT_PROBLEM_LIST.key))
                    DiagnosisCategoriesFragment.newInstance(patientMasterId, patientCareId)
                else
                    DiagnosisFragment.newInstance(patientMasterId, patientCareId)
            )
        )

        val compPresenter = compNotesPresenter

        // A local copy lets the nullable field be passed as non-null; without it, only the
        // problems tab is built.
        if (compPresenter != null) {
            tabItems.add(
                ViewPagerItem(
                    getString(R.string.new_dx_lookup_tab),
                    fragment = DiagnosesFragment.create(compPresenter, diagnosesCodesManager, this, this)
                )
            )

            tabItems.add(
                ViewPagerItem(
                    getString(R.string.my_dx_list_tab, 0),
                    tabIcon = R.drawable.ic_star_full,
                    fragment = MyDxListFragment.newInstance(
                        compPresenter, diagnosesCodesManager, this, this)
                )
            )
        }

        tabsAdapter.replaceTabItems(tabItems)
    }

    override fun showAdditionalDiagnosesList(
        favoriteDiagnosesItems: List<AdditionalDiagnosesItem>
    ) {
        // Without a store (only set by newInstance) only the problems tab exists, so there is no
        // count to show.
        if (!::diagnosesCodesManager.isInitialized) return
        // For example, 5 loaded favourites give setCount(5), and the favourites tab title is then
        // formatted with 5.
        diagnosesCodesManager.setCount(favoriteDiagnosesItems.size)
        onDiagnosesCountChanged()
    }

    /**
     * Also called by MyDxListFragment when the list changes. It reads the count from the shared
     * store and writes it into the visible tab and into the adapter item, so title matching in the
     * tab listener keeps working.
     */
    override fun onDiagnosesCountChanged() {
        binding?.tabLayout?.getTabAt(DiagnosisTab.MY_DX_LIST.index)
            ?.text = getString(R.string.my_dx_list_tab, diagnosesCodesManager.getCount())

        tabsAdapter.tabItems[DiagnosisTab.MY_DX_LIST.index].tabTitle =
            getString(R.string.my_dx_list_tab,
                diagnosesCodesManager.getCount())
        // Tells the adapter that an item's title has changed.
        tabsAdapter.notifyDataSetChanged()
    }

    override fun refresh() {
    }

    companion object {
        private val TAG = TcmDiagnosisFragment::class.java.name
        fun getTag(): String = TAG

        @JvmStatic
        fun newInstance(patientMasterId: String?, patientCareId: String?,
                        compNotesPresenter: NotePresenter,
                        diagnosesCodesManager: AddedDiagnosesStore): TcmDiagnosisFragment = TcmDiagnosisFragment().apply {
            arguments = Bundle().apply {
                putString("patient_master_id", patientMasterId)
                putString("patient_care_id", patientCareId)
            }
            this.compNotesPresenter = compNotesPresenter
            this.diagnosesCodesManager = diagnosesCodesManager
        }
    }

    /**
     * Positions of the tabs as setupTabs adds them; MY_DX_LIST(2) assumes all three tabs were
     * built.
     */
    enum class DiagnosisTab(val index: Int) {
        DIAGNOSIS(0),
        NEW_DX_LOOKUP(1),
        MY_DX_LIST(2)
    }
}
