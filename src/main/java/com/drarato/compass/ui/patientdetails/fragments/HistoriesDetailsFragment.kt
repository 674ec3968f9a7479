/*
 * Shows a patient's family and social history and hands data loading to a presenter. The patient
 * id travels in the arguments bundle from newInstance, is read in onAttach and passed to the
 * presenter built in onCreate, which works because onAttach runs before onCreate. onViewCreated
 * sets titles, layout orientation and the list's layout manager before asking the presenter to
 * load. The presenter gets only a weak reference to this fragment, and the FamilyHistoryView
 * overrides here fill the views. onDestroyView releases the presenter and drops the binding, after
 * which every view update becomes a no-op through safe calls.
 */
package com.drarato.compass.ui.patientdetails.fragments

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.FragmentHistoriesBinding
import com.drarato.compass.network.response.patientdetail.PatientHistoriesResponse
import com.drarato.compass.ui.patientdetails.adapters.SocialHistoryAdapter
import com.drarato.compass.ui.patientdetails.contracts.FamilyHistoryView
import com.drarato.compass.ui.patientdetails.diagnoses.PatientHistoriesPresenter
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import java.lang.ref.WeakReference

class HistoriesDetailsFragment : PatientDetailBaseFragment(), FamilyHistoryView {

    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses safe calls so updates
     * arriving without a view do nothing.
     */
    private var binding: FragmentHistoriesBinding? = null
    private var socialHistoryCategories: Array<String>? = null
    private var presenter: PatientHistoriesPresenter? = null
    private var patientMasterId: String? = null
    private var adapter: SocialHistoryAdapter? = null

    companion object Factory {
        private val TAG: String = HistoriesDetailsFragment::class.java.name

        fun getTag(): String = TAG

        fun newInstance(patientId: String?): HistoriesDetailsFragment {
            val fragment = HistoriesDetailsFragment()
            val args = Bundle()
            // This key must match the one read back in onAttach.
            args.putString("patient_master_id", patientId)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let {
            // Only a non-empty id is stored; a missing or empty one leaves patientMasterId null,
            // and onCreate then passes an empty string through orEmpty.
            if (it.getString("patient_master_id").isNullOrEmpty().not()) {
                patientMasterId = it.getString("patient_master_id")
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only phones re-orient on rotation: landscape gives a side-by-side layout, portrait a
        // stacked one, and if neither check holds the orientation is left unchanged. Tablets keep
        // the horizontal setting from initViews.
        context?.let { context ->
            if (UiUtils.isPhone(context)) {
                if (UiUtils.isLandscape(context)) {
                    binding?.renalLayout?.orientation = LinearLayoutCompat.HORIZONTAL
                } else if (UiUtils.isPortrait(context)) {
                    binding?.renalLayout?.orientation = LinearLayoutCompat.VERTICAL
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no context the presenter stays null, and the later safe calls mean nothing is
        // loaded.
        presenter = context?.let {
            PatientHistoriesPresenter(
                it,
                WeakReference(this),
                patientMasterId.orEmpty(),
                ApiEndpoints.getPatientHistories(),
                PageLoadTracker("histories details"),
                SchedulerTransformers()
            )
        }

        presenter?.resetTracker()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentHistoriesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        // The presenter is released before the binding is cleared.
        presenter?.release()
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
        presenter?.loadHistories()
    }

    // Shows the history cards and hides the progress bar.
    override fun hideProgress() {
        binding?.familyHistoryCard?.visibility = View.VISIBLE
        binding?.socialHistoryCard?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.GONE
    }

    // Hides the history cards and shows the progress bar.
    override fun showProgress() {
        binding?.familyHistoryCard?.visibility = View.GONE
        binding?.socialHistoryCard?.visibility = View.GONE
        binding?.progressBar?.visibility = View.VISIBLE
    }

    override fun showFamilyHistoryAdded(familyHistory: PatientHistoriesResponse.FamilyHistory?) {
        // A null familyHistory or null fields produce empty text rather than the word null.
        binding?.renalRelatedLayout?.descriptionTv?.text = familyHistory?.familyHistoryDisease.orEmpty()
        binding?.nonRenalLayout?.descriptionTv?.text = familyHistory?.childhoodExperience.orEmpty()
        // The label and the date are joined with no separator, so a missing lastUpdated leaves
        // just the label.
        binding?.lastUpdatedText?.text = context?.let {
            "${it.resources.getString(R.string.last_updated)}${familyHistory?.lastUpdated.orEmpty()}"
        }
    }

    // Shows the "no records" placeholder in both family history sections.
    override fun showFamilyHistoryUpdated(familyHistory: PatientHistoriesResponse.FamilyHistory?) {
        context?.let {
            binding?.renalRelatedLayout?.descriptionTv?.text = it.resources.getString(R.string.no_records_found)
            binding?.nonRenalLayout?.descriptionTv?.text = it.resources.getString(R.string.no_records_found)
            binding?.lastUpdatedText?.visibility = View.GONE
        }
    }

    override fun showHistoryList(socialHistoryList: List<Any>) {
        // Each call builds a fresh adapter that replaces any earlier one on the list.
        adapter = SocialHistoryAdapter(socialHistoryList)
        binding?.recyclerView?.adapter = adapter
    }

    fun initViews(view: View) {
        socialHistoryCategories = context?.resources?.getStringArray(R.array.social_history_categories)

        context?.let {
            binding?.renalRelatedLayout?.titleTv?.text = it.resources.getString(R.string.renal_related)
            binding?.nonRenalLayout?.titleTv?.text = it.resources.getString(R.string.non_renal)

            // Because && binds tighter than ||, this reads as tablet, or phone in landscape; a
            // phone in portrait keeps the layout's default orientation.
            if (UiUtils.isTablet(it) || UiUtils.isPhone(it) && UiUtils.isLandscape(it)) {
                binding?.renalLayout?.orientation = LinearLayoutCompat.HORIZONTAL
            }

            // Set here, before onViewCreated calls loadHistories, so the list can lay out its rows
            // once showHistoryList sets an adapter.
            binding?.recyclerView?.layoutManager = LinearLayoutManager(it)
        }
    }
}
