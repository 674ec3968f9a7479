/*
 * Displays a patient's dialysis prescription as a list of cards. onCreate reads the patient,
 * episode and modality from the arguments and builds the presenter. onViewCreated binds the views
 * and requests the details only when all three values are present. The presenter answers through
 * the DialysisRxView callbacks, which toggle the progress bar, show the empty label or add order
 * cards to the container. The medication card is added only when the feature flags do not exclude
 * the modality.
 */
package com.drarato.compass.ui.prescription.accessdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.featureflags.FeatureFlagHelper
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.patientdetail.DialysisRxDetailsResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.prescription.DialysisRxPresenter
import com.drarato.compass.ui.prescription.DialysisRxPresenterImpl
import com.drarato.compass.ui.prescription.DialysisRxView
import com.drarato.compass.ui.prescription.containers.DialysisOrdersCard
import com.drarato.compass.ui.prescription.containers.MedicationOrdersCard
import com.drarato.compass.util.SchedulerTransformers

class DialysisRxDetailsFragment : BaseSectionFragment(), DialysisRxView {

    companion object {

        private val TAG = DialysisRxDetailsFragment::class.java.name

        fun getTagName(): String {
            return TAG
        }

        /**
         * These argument keys must match the ones loadArguments reads, or the values arrive as
         * null or 0.
         */
        fun newInstance(
            patientMasterId: String?,
            episodeOfCare: EpisodeOfCareFHIRId?,
            modalityTypeId: Int
        ): DialysisRxDetailsFragment {
            val fragment = DialysisRxDetailsFragment()
            val bundle = Bundle()
            bundle.putString("patient_master_id", patientMasterId)
            bundle.putParcelable("episode_of_care", episodeOfCare)
            bundle.putInt("modality_type_id", modalityTypeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var dialysisRxDetailsContainer: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var noRecordsFound: TextView
    private var patientMasterId: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null
    /**
     * This is null until loadArguments runs, and getInt yields 0 rather than null for a missing
     * key.
     */
    private var modalityTypeId: Int? = null

    private lateinit var presenter: DialysisRxPresenter

    private fun loadArguments() {
        val args = arguments

        if (args != null) {
            patientMasterId = args.getString("patient_master_id")
            episodeOfCare = args.getParcelable("episode_of_care")
            modalityTypeId = args.getInt("modality_type_id")
        }
    }

    private fun initPresenter() {
        // The presenter receives this fragment as its view, a tracker labelled for this page, the
        // endpoint and scheduler transformers. It is built in onCreate, before any view exists.
        presenter = DialysisRxPresenterImpl(
            context,
            this,
            PageLoadTracker("dialysis rx details"),
            ApiEndpoints.getDialysisRx(),
            SchedulerTransformers()
        )
    }

    override fun hideProgress() {
        super.hideProgress()
        progressBar.visibility = View.GONE
    }

    override fun showProgress() {
        super.showProgress()
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Only this fragment's own progress bar is hidden here; super.hideProgress is not called.
     */
    override fun showEmptyState() {
        progressBar.visibility = View.GONE
        noRecordsFound.visibility = View.VISIBLE
    }

    /**
     * When the fragment has no context, the run branch shows the empty state instead. Cards are
     * appended to the container, and existing children are not removed.
     */
    override fun showRxDetails(response: DialysisRxDetailsResponse.ReturnObject) {
        context?.let { safeContext ->

            // dialysis orders card
            val dialysisOrders = response.dialysisOrders
            val dialysisOrdersCard = DialysisOrdersCard(safeContext, dialysisOrders)

            // If modalityTypeId is null, the next condition returns from this method. In that case
            // only the dialysis orders card is shown.
            dialysisRxDetailsContainer.addView(dialysisOrdersCard)

            // medication orders card
            if (!FeatureFlagHelper.instance.isExcludedModality(modalityTypeId ?: return)) {
                val anticoagulantOrders = response.anticoagulantOrders
                // The listener comes from the base section fragment. The title and the no-orders
                // label are string resources, followed by the orders to list.
                val medicationOrdersCard = MedicationOrdersCard(
                    safeContext,
                    getListener(),
                    getString(R.string.dialysis_medication_orders_title),
                    "dialysis_rx_details",
                    getString(R.string.dialysis_no_active_anticoagulant_orders_label),
                    true,
                    anticoagulantOrders
                )
                dialysisRxDetailsContainer.addView(medicationOrdersCard)
            }
        } ?: run {
            showEmptyState()
        }
    }

    /**
     * These lateinit views must be bound before any presenter callback runs, or accessing them
     * throws.
     */
    protected fun bindViews(view: View) {
        dialysisRxDetailsContainer = view.findViewById(R.id.dialysis_rx_details_content_container)
        progressBar = view.findViewById(R.id.dialysis_rx_details_progress_bar)
        noRecordsFound = view.findViewById(R.id.dialysis_rx_details_no_records_tv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadArguments()
        initPresenter()
        (presenter as? DialysisRxPresenterImpl)?.resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The result of super is ignored, and this layout becomes the fragment's view.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_dialysis_rx_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are bound before the request so that callbacks can use them.
        bindViews(view)
        // The request is sent only when all three values are non-null. For example, an episode
        // whose ID is null means no request is sent, so no progress bar, cards or empty label ever
        // appear.
        patientMasterId?.let { patientMasterId ->
            episodeOfCare?.episodeOfCareID?.let { episodeOfCareId ->
                modalityTypeId?.let { modalityTypeId ->
                    presenter.getDialysisRxDetails(
                        patientMasterId,
                        episodeOfCareId,
                        modalityTypeId
                    )
                }
            }
        }
    }
}
