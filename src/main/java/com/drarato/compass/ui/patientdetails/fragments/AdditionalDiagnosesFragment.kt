/*
 * Hosts two tabs, a diagnosis lookup and a favorites list, in a ViewPager2 linked to a TabLayout,
 * and hands one shared AddedDiagnosesStore to whichever child tab is selected. newInstance must
 * set the NotePresenter and the store before the view is built, because setupTabs creates the
 * child fragments only when the presenter is present. When the view is created, a
 * FavoriteDiagnosesPresenter loads the favorites and reports back through
 * showAdditionalDiagnosesList, which saves the count and rewrites the second tab's title. The
 * needed flag is cleared whenever the view is destroyed.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.McpAdditionalDiagnosesDetailsBinding
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.patientdetails.adapters.TabPagerAdapter
import com.drarato.compass.ui.patientdetails.adapters.McpViewPagerItem
import com.drarato.compass.ui.patientdetails.contracts.AdditionalDiagnosesView
import com.drarato.compass.ui.patientdetails.diagnoses.FavoriteDiagnosesPresenter
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference

class AdditionalDiagnosesFragment : PatientDetailBaseFragment(),
  DiagnosisNeededState,
  AdditionalDiagnosesView,
  MyDxListFragment.OnDiagnosesCountChangedListener {

  /*-------------------------- Fields --------------------------*/
  private var binding: McpAdditionalDiagnosesDetailsBinding? = null
  /**
   * Assigned in onViewCreated; bindTab, the tab listener and attachDiagnosesCodesManager read it,
   * so they must not run before then.
   */
  private lateinit var tabsAdapter: TabPagerAdapter
  private var diagnosesPresenter: FavoriteDiagnosesPresenter? = null
  private var compNotesPresenter: NotePresenter? = null
  /**
   * Set by newInstance or attachDiagnosesCodesManager; showAdditionalDiagnosesList checks
   * isInitialized before using it.
   */
  private lateinit var diagnosesCodesManager: AddedDiagnosesStore
  /**
   * Backs the DiagnosisNeededState getter and setter.
   */
  private var diagnosesNeeded: Boolean = false

  /*-------------------------- Lifecycle --------------------------*/
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initPresenter()
    // Runs after initPresenter, because diagnosesPresenter is null until that call.
    diagnosesPresenter?.resetTracker()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    binding = McpAdditionalDiagnosesDetailsBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    diagnosesNeeded = false
    // Every later use of binding is null-safe, so callbacks that arrive after the view is
    // destroyed do nothing.
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Initialize TabLayout and ViewPager
    tabsAdapter = TabPagerAdapter(ArrayList(), this)
    binding?.viewPager?.adapter = tabsAdapter

    // With swiping off, pages change only through tab selection, which is also where the store is
    // passed to the child.
    binding?.viewPager?.setUserInputEnabled(false)
    setupTabs(view)

    val tabLayout = binding?.tabLayout
    val viewPager = binding?.viewPager

    if (tabLayout != null && viewPager != null) {
      // For each position the mediator asks bindTab for that item's title and icon.
      TabLayoutMediator(tabLayout, viewPager) { tab, position ->
        bindTab(tab, position)
      }.attach()
    }
    tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        var childFragment: BaseFragment

        val idx = tabsAdapter.getItems().indexOfFirst { it.tabTitle == tab?.text }

        // For example, after a count of 3 has been shown, the tab text no longer equals the title
        // stored with 0, so idx is -1. Any other unmatched text also falls back to index 1.
        if (idx == -1) {
          // the my dx list tab title no longer matches once its count is shown
          childFragment =
            tabsAdapter.getItems()[TabType.MY_DX_LIST.getIndex()].fragment as BaseFragment
        } else {
          // tab found by its title
          childFragment = tabsAdapter.getItems()[idx].fragment as BaseFragment
        }

        // The store is attached again on every selection, so the child always uses the store most
        // recently given to this fragment.
        if (childFragment is DiagnosesFragment) {
          (childFragment as DiagnosesFragment).attachDiagnosesCodesManager(diagnosesCodesManager)
        } else if (childFragment is MyDxListFragment) {
          (childFragment as MyDxListFragment).attachDiagnosesCodesManager(diagnosesCodesManager)
        }
        binding?.viewPager?.setCurrentItem(
          if (idx == -1) TabType.MY_DX_LIST.getIndex() else idx, true
        )
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {}

      override fun onTabReselected(tab: TabLayout.Tab?) {}
    })

    // Load the favorite diagnoses to update the my dx list count
    diagnosesPresenter?.loadFavoriteDiagnoses()
  }

  /**
   * Passes this fragment as the view, so loaded favorites come back through
   * showAdditionalDiagnosesList; requireContext is safe here because onCreate runs while the
   * fragment is attached.
   */
  private fun initPresenter() {
    diagnosesPresenter = FavoriteDiagnosesPresenter(
      context,
      this@AdditionalDiagnosesFragment,
      PageLoadTracker("my_dx_list"),
      ApiEndpoints.getFavoriteDiagnoses(),
      SchedulerTransformers(),
      TabletChecker(WeakReference(requireContext())),
      AppSession.getInstance()
    )
  }

  /**
   * When compNotesPresenter is null, the adapter gets an empty list and no tabs appear. Items are
   * added as lookup first and favorites second, which must match the TabType indices. The
   * favorites title starts with a count of 0.
   */
  protected open fun setupTabs(view: View) {
    binding?.tabLayout?.visibility = View.VISIBLE

    val rootItems = ArrayList<McpViewPagerItem>()
    compNotesPresenter?.let { it ->
      // add new dx lookup tab
      rootItems.add(
        McpViewPagerItem(
          tabTitle = this.getString(R.string.new_dx_lookup_tab),
          fragment = DiagnosesFragment.create(
            it,
            diagnosesCodesManager,
            this,
            this
          )
        )
      )

      // add my dx list tab
      rootItems.add(
        McpViewPagerItem(
          tabTitle = this.getString(R.string.my_dx_list_tab, 0),
          tabIcon = R.drawable.ic_star_full,
          fragment = MyDxListFragment.newInstance(
            it,
            diagnosesCodesManager,
            this,
            this
          )
        )
      )
    }
    tabsAdapter.updateItems(rootItems)
  }

  /**
   * An icon value of -1 is skipped, so that tab shows no icon.
   */
  private fun bindTab(tab: TabLayout.Tab, position: Int) {
    tabsAdapter.getItems()[position].tabTitle.let {
      tab.text = it
    }

    tabsAdapter.getItems()[position].tabIcon.let { icon ->
      if (icon != -1) {
        tab.icon = ContextCompat.getDrawable(context as Context, icon)
      }
    }
  }

  /*-------------------------- OnDiagnosesCountChanged Listener --------------------------*/
  override fun onDiagnosesCountChanged() {
    // Only the tab's text changes, not the adapter item's title, which is why onTabSelected cannot
    // match this tab by its title.
    binding?.tabLayout?.getTabAt(TabType.MY_DX_LIST.getIndex())?.let { tabTitle ->
      tabTitle.text = getString(R.string.my_dx_list_tab, diagnosesCodesManager.getCount())
    }
  }

  override fun isNeeded(): Boolean {
    return diagnosesNeeded
  }

  override fun setNeeded(needed: Boolean) {
    diagnosesNeeded = needed
  }

  /**
   * The indices must equal the order in which setupTabs adds the items.
   */
  enum class TabType(private var index: Int) {

    NEW_DX_LOOKUP(0),
    MY_DX_LIST(1);

    fun getIndex(): Int {
      return index
    }

  }

  /**
   * Only the selected child receives the new store right away; the other child gets it the next
   * time its tab is selected. With no view, only the field is updated.
   */
  fun attachDiagnosesCodesManager(diagnosesCodesManager: AddedDiagnosesStore) {
    this.diagnosesCodesManager = diagnosesCodesManager
    val currentItem =
      binding?.tabLayout?.selectedTabPosition?.let { tabsAdapter.getItems()[it].fragment }
    if (currentItem is DiagnosesFragment)
      currentItem.attachDiagnosesCodesManager(diagnosesCodesManager)
    else if (currentItem is MyDxListFragment)
      currentItem.attachDiagnosesCodesManager(diagnosesCodesManager)
  }

  override fun showAdditionalDiagnosesList(diagnosesItems: List<AdditionalDiagnosesItem>) {
    // If no store was ever set, the loaded count is dropped.
    if (!::diagnosesCodesManager.isInitialized) return
    // For example, 5 favorites set the count to 5, and the favorites tab then shows 5.
    diagnosesCodesManager.setCount(diagnosesItems.size)
    onDiagnosesCountChanged()
  }

  override fun hideLoading() {
  }

  companion object {
    private val TAG: String = AdditionalDiagnosesFragment::class.java.name

    @JvmStatic
    fun newInstance(
      compNotesPresenterVar: NotePresenter,
      diagnosesCodesManagerVar: AddedDiagnosesStore
    ): AdditionalDiagnosesFragment {
      // The presenter and store are set directly on the new instance, not through the arguments
      // Bundle.
      return AdditionalDiagnosesFragment().also {
        it.compNotesPresenter = compNotesPresenterVar
        it.diagnosesCodesManager = diagnosesCodesManagerVar
      }
    }

    fun getTag() = TAG
  }
}
