/*
 * Shows the current user's unsigned notes grouped by location, and returns the chosen location to
 * the host activity. The presenter is built in onAttach. The binding is inflated in onCreateView.
 * onViewCreated picks the list layout and asks the presenter to load. The presenter then calls
 * back through the NotePriorDialogView methods to toggle the progress bar and show either the
 * adapter or the empty layout. Tapping a location finishes the activity with that id.
 * onDestroyView releases the presenter and then drops the binding, so the view callbacks are only
 * valid between onCreateView and onDestroyView.
 */
package com.drarato.compass.ui.note.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.UnsignedNotesBinding
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.adapters.IncompleteNotesLocationAdapter
import com.drarato.compass.ui.note.presenter.UnsignedNotesPresenter
import com.drarato.compass.ui.notes.view.NotePriorDialogView
import com.drarato.compass.ui.notes.activity.UnsignedNotesActivity
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils

class UnsignedNotesFragment : BaseFragment(), NotePriorDialogView,
    IncompleteNotesLocationAdapter.OnLocationClickListener {
    private var _binding: UnsignedNotesBinding? = null
    private var adapter: IncompleteNotesLocationAdapter? = null

    private var presenter: UnsignedNotesPresenter? = null

    /**
     * Non-null view of _binding that throws if read before onCreateView or after onDestroyView has
     * set it back to null.
     */
    private val binding: UnsignedNotesBinding
        get() = _binding!!

    /**
     * Assumes the host is an UnsignedNotesActivity, because the cast throws for any other host or
     * a detached fragment.
     */
    override fun onLocationSelected(locationId: Int) {
        (activity as UnsignedNotesActivity).finishWithLocation(locationId)
    }

    override fun hideProgress() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Builds a fresh adapter over the presenter's current list on every call, with this fragment
     * as the click listener. Nothing happens if the presenter is null.
     */
    override fun showIncompleteNotes() {
        presenter?.let {
            adapter = IncompleteNotesLocationAdapter(context, it.incompleteNotes, this)
            binding.unsignedNotesRv.adapter = adapter
        }
    }

    override fun showNoIncompleteNotes() {
        binding.noNotesLayout.visibility = View.VISIBLE
    }

    /**
     * Both layout managers are built, but only one is used: two columns on tablets, one vertical
     * column otherwise. The load request runs even when context is null, and in that case no
     * layout manager is set.
     */
    protected fun setupRecyclerView(view: View?) {
        val context = context
        if (context != null) {
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.VERTICAL
            val mGridLayoutManager = GridLayoutManager(context, 2)
            mGridLayoutManager.orientation = RecyclerView.VERTICAL
            binding.unsignedNotesRv.layoutManager =
                if (UiUtils.isTablet(context)) mGridLayoutManager else layoutManager
        }

        presenter?.loadIncompleteNotes()
    }

    /**
     * The presenter is created here, before any view exists, so it lives for the whole attachment.
     * The page tracker is labelled "unsigned_notes", and the user-id source is the shared
     * AppSession.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = UnsignedNotesPresenter(
            this,
            this.context,
            PageLoadTracker("unsigned_notes"),
            SchedulerTransformers(),
            ApiEndpoints.getIncompleteNotes(),
            AppSession.getInstance()
        )
        presenter?.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = UnsignedNotesBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The presenter is released while the binding is still set, and the binding is nulled only
     * after super.onDestroyView.
     */
    override fun onDestroyView() {
        presenter?.release()
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupRecyclerView(view)
    }

    override fun showProgress() {
        // The progress bar is shown here and hidden again in hideProgress.
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * The fragment takes no arguments, so create only calls the constructor.
     */
    companion object Factory {

        @JvmStatic
        fun create(): UnsignedNotesFragment {
            return UnsignedNotesFragment()
        }
    }
}
