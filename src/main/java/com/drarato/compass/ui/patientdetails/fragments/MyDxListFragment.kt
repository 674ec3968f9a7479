/*
 * Shows the provider's favorite diagnoses and lets a row tap add that code to a shared
 * AddedDiagnosesStore for the current note. FavoriteDiagnosesPresenter reloads the list on every
 * resume and calls back into the view methods here to switch between the progress bar, the list
 * and the empty layout. Favorite toggles go to AddOrRemoveFavoriteDiagnosisPresenter, and the
 * store's count is adjusted right away. The store reports added or removed codes through
 * CodesListener, and the whole adapter is then redrawn. The store must be supplied by newInstance
 * or attachDiagnosesCodesManager before setUpViews runs, because the adapter receives it when it
 * is constructed.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import base.recycler.list.ListAdapterBase
import base.recycler.list.RecyclerDecoration
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.MyDxListBinding
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.patientdetails.adapters.AdditionalDiagnosesAdapter
import com.drarato.compass.ui.patientdetails.contracts.AdditionalDiagnosesView
import com.drarato.compass.ui.patientdetails.contracts.PatientAlertsView
import com.drarato.compass.ui.patientdetails.diagnoses.AddOrRemoveFavoriteDiagnosisPresenter
import com.drarato.compass.ui.patientdetails.diagnoses.FavoriteDiagnosesPresenter
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosisItem
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem
import com.drarato.compass.ui.prescription.accessdetails.BaseSectionFragment
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.TabletChecker
import java.lang.ref.WeakReference

class MyDxListFragment : BaseSectionFragment(), AdditionalDiagnosesView,
    PatientAlertsView, AdditionalDiagnosesAdapter.OnDiagnosisClickListener, AddedDiagnosesStore.CodesListener {

    /**
     * Notified when the diagnoses count changes.
     */
    interface OnDiagnosesCountChangedListener {
        /**
         * Fired after a load has written the new size into the store, and again from showAlerts;
         * it carries no arguments.
         */
        fun onDiagnosesCountChanged()
    }

    /**
     * Bound to the main looper so the delayed banner hide runs on the UI thread even though it
     * fires after the tap has returned.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A full redraw lets each row reflect whether its code is still in the store.
     */
    override fun onCodesRemoved() {
        diagnosesAdapter?.notifyDataSetChanged()
    }

    /**
     * Category, action and type are fixed for this screen, so events differ only by label.
     */
    private fun trackNotesButton(eventLabel: String) {
        val at = AnalyticsTracker.instance
        val eventCategory = "my_dx_list"
        val eventAction = "notes"
        val eventType = "button"
        at.logEvent(eventCategory, eventAction, eventType, eventLabel)
    }

    /**
     * Loads the favorites list; created in onCreate, so it is null before then.
     */
    private var dxListPresenter: FavoriteDiagnosesPresenter? = null
    private var favoritesPresenter: AddOrRemoveFavoriteDiagnosisPresenter? = null
    private var binding: MyDxListBinding? = null
    private var diagnosesAdapter: AdditionalDiagnosesAdapter? = null
    /**
     * Shared with the note screen. If neither newInstance nor attachDiagnosesCodesManager set it,
     * row taps add nothing and favorite toggles leave the count alone.
     */
    private var diagnosesCodesManager: AddedDiagnosesStore? = null
    private var compNotesPresenter: NotePresenter? = null
    /**
     * Holds the flag that limits the first-item animation to a single run.
     */
    private var notesView: DiagnosisNeededState? = null
    private var countChangedListener: OnDiagnosesCountChangedListener? = null

    /**
     * Both presenters use requireContext, so this must run while the fragment is attached;
     * onCreate guarantees that. Each presenter gets its own PageLoadTracker with the same page
     * name.
     */
    private fun initPresenters() {
        dxListPresenter = FavoriteDiagnosesPresenter(
            context = context,
            view = this,
            pageTracker = PageLoadTracker("my_dx_list"),
            favoriteDiagnosisUseCase = ApiEndpoints.getFavoriteDiagnoses(),
            rxSchedulersUtils = SchedulerTransformers(),
            deviceUtils = TabletChecker(WeakReference<Context>(this.requireContext())),
            appCache = AppSession.getInstance()
        )

        favoritesPresenter = AddOrRemoveFavoriteDiagnosisPresenter(
            context = context,
            view = this,
            pageTracker = PageLoadTracker("my_dx_list"),
            addOrRemoveFavoriteDiagnosisUseCase = ApiEndpoints.getProviderFavoriteDiagnoses(),
            rxSchedulersUtils = SchedulerTransformers(),
            deviceUtils = TabletChecker(WeakReference<Context>(this.requireContext())),
            appCache = AppSession.getInstance()
        )
    }

    override fun onCodesAdded() {
        diagnosesAdapter?.notifyDataSetChanged()
    }

    /**
     * The server call and the local count change are separate. The count moves by one at once, so
     * 5 favorites become 6 when a star is selected. The next load then overwrites it through
     * setCount with the real list size.
     */
    override fun onFavoriteChanged(additionalDiagnosesItem: AdditionalDiagnosesItem, isSelected: Boolean) {
        favoritesPresenter?.setFavorite(additionalDiagnosesItem, isSelected)
        if (isSelected) {
            diagnosesCodesManager?.incrementCount()
            trackNotesButton("add_diagnosis_code_to_my_dx_list")
        } else {
            diagnosesCodesManager?.decrementCount()
            trackNotesButton("remove_diagnosis_code_from_my_dx_list")
        }
    }

    companion object {
        private val TAG = MyDxListFragment::class.java.canonicalName

        /**
         * The collaborators are placed in fields, not in the arguments Bundle. The fragment also
         * registers itself as a store listener here, before any view exists.
         */
        @JvmStatic
        fun newInstance(
            compNotesPresenterVar: NotePresenter, diagnosesCodesManagerVar: AddedDiagnosesStore,
            onDiagnosesCountChangedListenerVar: OnDiagnosesCountChangedListener,
            notesView: DiagnosisNeededState?
        ): MyDxListFragment {
            val fragment = MyDxListFragment()
            fragment.compNotesPresenter = compNotesPresenterVar
            fragment.diagnosesCodesManager = diagnosesCodesManagerVar
            fragment.notesView = notesView
            fragment.countChangedListener = onDiagnosesCountChangedListenerVar
            diagnosesCodesManagerVar.addListener(fragment)

            return fragment
        }
    }

    /**
     * Presenters are built before the trackers are reset, because resetTracker is called through
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenters()
        dxListPresenter?.resetTracker()
        favoritesPresenter?.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = MyDxListBinding.inflate(inflater, container, false)
        return binding?.getRoot()
    }

    /**
     * Once binding is null, later presenter callbacks and the delayed banner hide reach no view
     * and do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        if (diagnosesCodesManager != null) {
            diagnosesCodesManager!!.removeListener(this)
        }
    }

    /**
     * The list stays hidden until hideProgress or a fresh load shows it again after onResume.
     */
    override fun onPause() {
        super.onPause()
        binding?.diagnosisHeader?.getRoot()?.visibility = View.GONE
        binding?.diagnosisRv?.visibility = View.GONE
    }

    /**
     * The list is fetched on every resume, not once, so returning to the screen shows favorites
     * changed elsewhere; the review event is logged on each resume too.
     */
    override fun onResume() {
        super.onResume()
        dxListPresenter?.loadFavoriteDiagnoses()
        trackNotesButton("review_my_dx_list")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews(view)
    }

    /**
     * Shows the header and list whatever the list holds; the empty layout is not touched here.
     */
    override fun hideProgress() {
        binding?.progressBar?.visibility = View.GONE
        binding?.diagnosisHeader?.getRoot()?.visibility = View.VISIBLE
        binding?.diagnosisRv?.visibility = View.VISIBLE
    }

    override fun showProgress() {
        binding?.diagnosisHeader?.getRoot()?.visibility = View.GONE
        binding?.diagnosisRv?.visibility = View.GONE
        binding?.noDiagnosesLayout?.visibility = View.GONE
        binding?.progressBar?.visibility = View.VISIBLE
    }

    /**
     * If the adapter already exists it is switched to the new store. Otherwise setUpViews later
     * passes this store to the adapter's constructor.
     */
    fun attachDiagnosesCodesManager(diagnosesCodesManager: AddedDiagnosesStore) {
        this.diagnosesCodesManager = diagnosesCodesManager
        diagnosesCodesManager.addListener(this)
        diagnosesAdapter?.setDiagnosesCodesManager(diagnosesCodesManager)
    }

    /**
     * Initialize various views.
     */
    protected fun setUpViews(view: View?) {
        // The adapter is only created while a context is attached; without one, every adapter call
        // below is a no-op.
        context?.let {
            diagnosesAdapter = AdditionalDiagnosesAdapter(
                it,
                diagnosesCodesManager, this
            )
        }

        binding?.diagnosisRv?.setAdapter(diagnosesAdapter)

        binding?.let {
            RecyclerDecoration.Builder(it.diagnosisRv)
                .showTopDivider(true)
                .showBottomDivider(false)
                .setDividerHeight(8)
                .build()
        }

        diagnosesAdapter?.setItemListener(object :
            ListAdapterBase.ItemListener<AdditionalDiagnosesItem> {
            // Any open action menu is closed first. The row becomes an AddedDiagnosisItem with an
            // empty third field. It is added only when a store exists and does not already contain
            // it, so a second tap on the same code adds nothing, refreshes no title, shows no
            // banner and logs nothing. After an add, the note title is rebuilt from the store's
            // JSON.
            override fun onItemClick(item: AdditionalDiagnosesItem, row: Int, column: Int) {
                diagnosesAdapter?.closeActionMenu()
                val addedDiagnosisItem = AddedDiagnosisItem(item.code,
                    item.description, "")
                if (diagnosesCodesManager != null && !diagnosesCodesManager!!.containsDiagnosis(
                        addedDiagnosisItem)) {
                    diagnosesCodesManager?.addDiagnosis(addedDiagnosisItem)
                    compNotesPresenter?.showTitle(diagnosesCodesManager?.toJson())

                    showAddedBanner()
                    trackNotesButton("add_diagnosis_code_from_my_dx_list_to_note")
                }
            }

            // Long presses are ignored.
            override fun onItemLongClick(item: AdditionalDiagnosesItem, row: Int, column: Int) {
            }
        })
    }

    /**
     * Additional dignoses list loaded.
     *
     * @param favoriteDiagnosesItems list of Additional diagnoses.
     */
    override fun showAdditionalDiagnosesList(favoriteDiagnosesItems: List<AdditionalDiagnosesItem>) {
        binding?.noDiagnosesLayout?.visibility = View.GONE
        binding?.progressBar?.visibility = View.GONE
        binding?.diagnosisHeader?.getRoot()?.visibility = View.VISIBLE
        binding?.diagnosisRv?.visibility = View.VISIBLE

        diagnosesAdapter?.setItems(favoriteDiagnosesItems.toMutableList())
        diagnosesCodesManager?.setCount(favoriteDiagnosesItems.size)
        countChangedListener?.onDiagnosesCountChanged()

        if (notesView != null && !notesView!!.isNeeded()) {
            diagnosesAdapter?.animateFirstItemTwice()
            notesView?.setNeeded(true)
        }
    }

    /**
     * Shows the no-diagnoses layout in place of the list.
     */
    override fun hideLoading() {
        binding?.noDiagnosesLayout?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.GONE
        binding?.diagnosisHeader?.getRoot()?.visibility = View.GONE
        binding?.diagnosisRv?.visibility = View.GONE
    }

    /**
     * Each call posts its own hide. With taps at 0 s and 2 s, the banner disappears at 3 s, when
     * the first hide runs, only one second after the second tap.
     */
    fun showAddedBanner() {
        binding?.diagnosisCodeAddedBanner?.visibility = View.VISIBLE
        handler.postDelayed({ hideAddedBanner() }, 3000)
    }

    /**
     * No alert UI is drawn here; the event is only forwarded as a count change.
     */
    override fun showAlerts() {

        countChangedListener?.onDiagnosesCountChanged()
    }

    /**
     * The null check covers a hide that fires after onDestroyView.
     */
    private fun hideAddedBanner() {
        if (binding != null) {
            binding!!.diagnosisCodeAddedBanner.visibility = View.GONE
        }
    }
}
