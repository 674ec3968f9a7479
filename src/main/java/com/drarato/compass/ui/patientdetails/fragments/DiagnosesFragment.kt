/*
 * Lets the user look up diagnoses through an autocomplete field, lists the results and adds tapped
 * results to a shared AddedDiagnosesStore. Typing sends the text to the presenter's suggestion
 * call. Picking a suggestion, pressing search or Enter with at least three characters, or resuming
 * with text in the field starts a full search that passes along the note draft text. The
 * presenters call back through the DiagnosesView methods to show suggestions, result lists,
 * progress and empty states. Store changes come back through the CodesListener callbacks and
 * refresh the adapter. The dependencies are set only by create, so the fragment must be built
 * there.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.AdditionalDiagnosesFragmentBinding
import com.drarato.compass.ui.note.presenter.NotePresenter
import com.drarato.compass.ui.patientdetails.adapters.AdditionalDiagnosesAdapter
import com.drarato.compass.ui.patientdetails.contracts.DiagnosesView
import com.drarato.compass.ui.patientdetails.contracts.PatientAlertsView
import com.drarato.compass.ui.patientdetails.diagnoses.AddOrRemoveFavoriteDiagnosisPresenter
import com.drarato.compass.ui.patientdetails.diagnoses.AdditionalDiagnosesPresenter
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosisItem
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem
import com.drarato.compass.ui.prescription.accessdetails.BaseSectionFragment
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.TabletChecker
import base.recycler.list.ListAdapterBase
import base.recycler.list.RecyclerDecoration
import java.lang.ref.WeakReference

class DiagnosesFragment : BaseSectionFragment(), DiagnosesView, PatientAlertsView,
    AdditionalDiagnosesAdapter.OnDiagnosisClickListener, AddedDiagnosesStore.CodesListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; every use is null-safe, so presenter
     * callbacks that arrive without a view do nothing.
     */
    private var binding: AdditionalDiagnosesFragmentBinding? = null
    private var additionalDiagnosesPresenter: AdditionalDiagnosesPresenter? = null
    private var myDxListPresenter: AddOrRemoveFavoriteDiagnosisPresenter? = null
    private var diagnosesAdapter: AdditionalDiagnosesAdapter? = null
    /**
     * Shared with the caller and given to the adapter; the fragment registers itself as its
     * listener so onCodesAdded and onCodesRemoved fire.
     */
    private var diagnosesCodesManager: AddedDiagnosesStore? = null
    private var compNotesPresenter: NotePresenter? = null
    /**
     * Assigned only by create; showAlerts checks isInitialized before calling it.
     */
    private lateinit var onDiagnosesCountChangedListener: MyDxListFragment.OnDiagnosesCountChangedListener
    /**
     * Bound to the main looper so the banner hide runs on the UI thread; onDestroyView drops every
     * pending callback.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Its flag decides whether showAdditionalDiagnoses plays the first-item animation.
     */
    private var notesPresenter: DiagnosisNeededState? = null

    /**
     * Each call posts its own hide, so the earliest pending hide wins; with taps at 0 s and 2 s
     * the banner disappears at 3 s, only 1 s after the second tap.
     */
    fun showLoadingLayout() {
        binding?.addedBanner?.visibility = View.VISIBLE
        handler.postDelayed({
            binding?.addedBanner?.visibility = View.GONE
        }, 3000)
    }

    /**
     * Presenters are built here because initPresenters calls requireContext, which throws unless
     * the fragment is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenters()
        additionalDiagnosesPresenter?.resetTracker()
        myDxListPresenter?.resetTracker()
    }

    /**
     * The adapter holds the store, so a full refresh makes each row reflect the current set of
     * added codes.
     */
    override fun onCodesRemoved() {
        diagnosesAdapter?.notifyDataSetChanged()
    }

    override fun onCodesAdded() {
        diagnosesAdapter?.notifyDataSetChanged()
    }

    override fun showProgress() {
        binding?.noDiagnosesLayout?.visibility = View.GONE
        binding?.progressBar?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        binding?.progressBar?.visibility = View.GONE
    }

    /**
     * Differs from showEmptyState only in showing noDiagnosesLayout; both hide progress, header
     * and list.
     */
    override fun showNoDiagnoses() {
        binding?.noDiagnosesLayout?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.GONE
        binding?.header?.root?.visibility = View.GONE
        binding?.diagnosisRecyclerView?.visibility = View.GONE
    }

    /**
     * A new ArrayAdapter replaces the previous one on every call, and the dropdown is opened at
     * once.
     */
    override fun showDiagnosisNames(suggestedDiagnosisItems: List<String>) {
        // Nothing is shown if the fragment is detached when suggestions arrive.
        val ctx = context ?: return
        val autoCompleteAdapter: ArrayAdapter<String?> = ArrayAdapter<String?>(
            ctx,
            R.layout.layout_custom_autocomplete_item,
            R.id.auto_complete_item,
            suggestedDiagnosisItems
        )
        binding?.diagnosisAutoComplete?.setAdapter<ArrayAdapter<String?>?>(autoCompleteAdapter)
        binding?.diagnosisAutoComplete?.showDropDown()
    }

    override fun showAdditionalDiagnoses(additionalDiagnosesItems: List<AdditionalDiagnosesItem>) {
        binding?.header?.root?.visibility = View.VISIBLE
        binding?.diagnosisRecyclerView?.visibility = View.VISIBLE
        diagnosesAdapter?.setItems(additionalDiagnosesItems.toMutableList())
        // Runs only while the state reports not needed; the flag is set to true right after, so
        // later result lists skip the animation while it stays set.
        if (notesPresenter != null && !notesPresenter!!.isNeeded()) {
            diagnosesAdapter?.animateFirstItemTwice()
            notesPresenter?.setNeeded(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = AdditionalDiagnosesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending banner hides are removed before the binding is cleared; the hide itself is also
        // null-safe.
        handler.removeCallbacksAndMessages(null)
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener lives as long as the fragment instance rather than its view, matching the
        // registration in create.
        diagnosesCodesManager?.removeListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Header and list stay hidden until showAdditionalDiagnoses makes them visible again.
        binding?.header?.root?.visibility = View.GONE
        binding?.diagnosisRecyclerView?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Reruns the search when the field still holds text, so the list hidden in onPause can be
        // filled again.
        binding?.diagnosisAutoComplete?.let { autoComplete ->
            if (autoComplete.getText().toString().length > 0) {
                additionalDiagnosesPresenter?.onSearchTextChanged(
                    compNotesPresenter?.draftText,
                    autoComplete.getText().toString()
                )
            }
        }
        binding?.diagnosisAutoComplete?.setClearButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
    }

    /**
     * The adapter is created only when a context is present; it receives the store held at that
     * moment, which may still be null until attachDiagnosesCodesManager supplies one.
     */
    protected fun setupRecyclerView(view: View?) {
        context?.let {
            diagnosesAdapter = AdditionalDiagnosesAdapter(it, diagnosesCodesManager, this)
        }
        binding?.diagnosisRecyclerView?.setAdapter(diagnosesAdapter)
        binding?.diagnosisAutoComplete?.setFreezesText(false)
        binding?.let {
            // Dividers go above items only, with a height of 8 as passed to the builder.
            RecyclerDecoration.Builder(it.diagnosisRecyclerView)
                .showTopDivider(true)
                .showBottomDivider(false)
                .setDividerHeight(8)
                .build()
        }
        diagnosesAdapter?.setItemListener(object :
            ListAdapterBase.ItemListener<AdditionalDiagnosesItem> {
            override fun onItemClick(item: AdditionalDiagnosesItem, position: Int, spanIndex: Int) {
                diagnosesAdapter?.closeActionMenu()
                // The result is turned into an AddedDiagnosisItem with an empty third value; items
                // the store already contains are ignored, so only new codes update the note title
                // with the store JSON and show the banner.
                val items = AddedDiagnosisItem(item.code, item.description, "")
                if (diagnosesCodesManager != null && !diagnosesCodesManager!!.containsDiagnosis(items)) {
                    diagnosesCodesManager?.addDiagnosis(items)
                    compNotesPresenter?.showTitle(diagnosesCodesManager?.toJson())
                    showLoadingLayout()
                }
            }

            override fun onItemLongClick(item: AdditionalDiagnosesItem, position: Int, spanIndex: Int) {
                //Nothing
            }
        })
        setupListeners()
    }

    /**
     * True shows the refine-search hint, false removes it from layout.
     */
    override fun setSaveEnabled(isMaxItems: Boolean) {
        binding?.refineSearchText?.setVisibility(if (isMaxItems) View.VISIBLE else View.GONE)
    }

    /**
     * Besides telling the favorites presenter, the store count moves by one in the same direction
     * and an analytics label records whether the code was added or removed.
     */
    override fun onFavoriteChanged(additionalDiagnosesItem: AdditionalDiagnosesItem, isSelected: Boolean) {
        myDxListPresenter?.setFavorite(additionalDiagnosesItem, isSelected)
        if (isSelected) {
            diagnosesCodesManager?.incrementCount()
            trackLookupEvent("add_diagnosis_code_to_my_dx_list")
        } else {
            diagnosesCodesManager?.decrementCount()
            trackLookupEvent("remove_diagnosis_code_from_my_dx_list")
        }
    }

    /**
     * After a save the suggestion list is emptied and any open dropdown is closed.
     */
    override fun onSaveSuccess() {
        binding?.diagnosisAutoComplete?.setAdapter<ArrayAdapter<String?>?>(null)
        binding?.diagnosisAutoComplete?.dismissDropDown()
    }

    override fun showEmptyState() {
        binding?.noDiagnosesLayout?.visibility = View.GONE
        binding?.progressBar?.visibility = View.GONE
        binding?.header?.root?.visibility = View.GONE
        binding?.diagnosisRecyclerView?.visibility = View.GONE
    }

    /**
     * Forwards to the count listener only when create has set it; otherwise nothing happens.
     */
    override fun showAlerts() {
        if (::onDiagnosesCountChangedListener.isInitialized) {
            onDiagnosesCountChangedListener.onDiagnosesCountChanged()
        }
    }

    /**
     * Replaces the held store, registers the fragment on the new one and passes it to the adapter
     * if the adapter already exists.
     */
    fun attachDiagnosesCodesManager(manager: AddedDiagnosesStore) {
        diagnosesCodesManager = manager
        manager.addListener(this)  // ✅ add listener
        diagnosesAdapter?.setDiagnosesCodesManager(manager)
    }

    /**
     * Each presenter gets its own PageLoadTracker label; TabletChecker holds the context through a
     * WeakReference so it does not keep the context reachable.
     */
    private fun initPresenters() {
        additionalDiagnosesPresenter = AdditionalDiagnosesPresenter(
            context,
            this,
            PageLoadTracker("additional_diagnoses"),
            ApiEndpoints.searchDiagnosisByVisitDate(),
            ApiEndpoints.suggestDiagnosis(),
            SchedulerTransformers(),
            TabletChecker(WeakReference<Context>(requireContext()))
        )
        myDxListPresenter = AddOrRemoveFavoriteDiagnosisPresenter(
            context,
            this,
            PageLoadTracker("my_dx_list"),
            ApiEndpoints.getProviderFavoriteDiagnoses(),
            SchedulerTransformers(),
            TabletChecker(WeakReference<Context>(requireContext())),
            AppSession.getInstance()
        )
    }

    private fun setupListeners() {
        // Every edit, including clearing the field, sends the whole text to the suggestion call;
        // unlike the editor action there is no length minimum here.
        binding?.diagnosisAutoComplete?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                //Nothing
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                //Nothing
            }

            override fun afterTextChanged(editable: Editable?) {
                additionalDiagnosesPresenter?.onSuggestTextChanged(editable.toString())
            }
        })
        binding?.diagnosisAutoComplete?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, il: Int, l: Long) {
                // The chosen suggestion's text becomes the search query, and the keyboard is
                // hidden first.
                val newText: String = adapterView!!.getItemAtPosition(il).toString()
                UiUtils.hideKeyboardForView(binding?.diagnosisAutoComplete)
                additionalDiagnosesPresenter?.onSearchTextChanged(compNotesPresenter?.draftText, newText)
            }
        })
        binding?.diagnosisAutoComplete?.setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                var handled: Boolean = false
                // Accepts the IME search action or any key event with the Enter keycode, and only
                // with three or more characters: "fl" returns false and leaves default handling,
                // while "flu" starts a search and consumes the event.
                if ((EditorInfo.IME_ACTION_SEARCH == i ||
                            (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode())) &&
                    textView.getText().length >= 3
                ) {
                    UiUtils.hideKeyboardForView(binding?.diagnosisAutoComplete)
                    binding?.diagnosisAutoComplete?.dismissDropDown()
                    additionalDiagnosesPresenter?.onSearchTextChanged(
                        compNotesPresenter?.draftText,
                        textView.getText().toString()
                    )
                    handled = true
                }
                return handled
            }
        })
    }

    /**
     * The first three arguments are fixed for every event; only the label differs.
     */
    private fun trackLookupEvent(eventLabel: String) {
        AnalyticsTracker.instance
            .logEvent("new_dx_lookup", "notes", "button", eventLabel)
    }

    companion object {
        val TAG: String = DiagnosesFragment::class.java.canonicalName

        @JvmStatic
        fun create(
            compNotesPresenterVar: NotePresenter,
            diagnosesCodesManagerVar: AddedDiagnosesStore,
            onDiagnosesCountChangedListenerVar: MyDxListFragment.OnDiagnosesCountChangedListener,
            notesPresenter: DiagnosisNeededState?
        ): DiagnosesFragment {
            // Fields are set on the instance rather than through arguments, so they exist only on
            // fragments built here; onDiagnosesCountChangedListener is lateinit, and showAlerts
            // skips the call while it is unset.
            val fragment = DiagnosesFragment()
            fragment.compNotesPresenter = compNotesPresenterVar
            fragment.notesPresenter = notesPresenter
            fragment.onDiagnosesCountChangedListener = onDiagnosesCountChangedListenerVar
            fragment.diagnosesCodesManager = diagnosesCodesManagerVar
            // Registers the listener as soon as the fragment is built; onDestroy removes it,
            // and attachDiagnosesCodesManager adds it again.
            fragment.diagnosesCodesManager?.addListener(fragment)
            return fragment
        }
    }
}
