/*
 * Shows a patient's access details: access site cards, active antibiotic orders and antibiotic
 * administrations, with an access flow trend chart above them for in-centre hemodialysis
 * modalities. onCreate reads the arguments from newInstance and builds the chart view and two
 * presenters. onViewCreated binds the layout and starts both requests once the patient, episode
 * and modality are all known. The presenters report back through the AccessSitesView and chart
 * listener callbacks. These append cards to the access container, insert the chart at its top, or
 * toggle the progress and no-records views. onDestroyView releases both presenters.
 */
package com.drarato.compass.ui.prescription.accessdetails

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.featureflags.FeatureFlagHelper
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.patientdetail.AccessDetailsSitesResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.patientdetails.requests.GraphType
import com.drarato.compass.ui.linechart.GroupChartView
import com.drarato.compass.ui.prescription.AccessSitesPresenter
import com.drarato.compass.ui.prescription.AccessSitesPresenterImpl
import com.drarato.compass.ui.prescription.AccessSitesView
import com.drarato.compass.ui.prescription.LineGraphPresenter
import com.drarato.compass.ui.prescription.containers.AccessDetailsSiteCard
import com.drarato.compass.ui.prescription.containers.MedicationAdministrationCardView
import com.drarato.compass.ui.prescription.containers.MedicationOrdersCard
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.resources.ContextStringProvider

class AccessDetailsFragment: BaseSectionFragment(), AccessSitesView, GroupChartView.ChartViewListener {

    companion object Factory {

        private val className = AccessDetailsFragment::class.java.name

        fun getClassName(): String {
            return className
        }

        /**
         * Packs the three values into the argument bundle so they survive fragment recreation;
         * onCreate reads them back under the same keys, so the key strings must match in both
         * places.
         */
        fun newInstance(
            patientMasterId: String?,
            episodeOfCare: EpisodeOfCareFHIRId?,
            modalityTypeId: Int
        ): AccessDetailsFragment {
            val fragment = AccessDetailsFragment()
            val args = Bundle()
            args.putString("patient_master_id", patientMasterId)
            args.putParcelable("episode_of_care", episodeOfCare)
            args.putInt("modality_type_id", modalityTypeId)
            fragment.arguments = args
            return fragment
        }
    }

    private var patientMasterId: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null
    /**
     * Nullable, but getInt in onCreate returns 0 for a missing key, so this stays null only when
     * the fragment has no arguments at all.
     */
    private var modalityTypeId: Int? = null

    private lateinit var presenter: AccessSitesPresenter
    private lateinit var lineChartPresenter: LineGraphPresenter

    private lateinit var accessDetailsContainer: LinearLayout
    /**
     * Created in code in onCreate rather than bound from the layout; it joins
     * accessDetailsContainer only when onChartViewReady fires.
     */
    private lateinit var commonLineGraphContainer: GroupChartView
    private lateinit var noRecordsLayout: LinearLayout
    private lateinit var progressBar: ProgressBar

    /**
     * Clears the base class's progress state and then hides this fragment's own progress bar;
     * showProgress mirrors it.
     */
    override fun hideProgress() {
        super.hideProgress()
        progressBar.visibility = View.GONE
    }

    override fun onChartViewReady(view: GroupChartView) {
        commonLineGraphContainer = view
        // Index 0 keeps the chart above any site and medication cards already added by
        // showAccessSites, whichever request finishes first.
        accessDetailsContainer.addView(commonLineGraphContainer, 0)
    }

    override fun showAccessSites(response: AccessDetailsSitesResponse.ReturnObject) {
        // Without a context no card can be built, so the no-records state is shown instead. A null
        // details list adds no site cards, but the orders and administrations cards are still
        // added.
        val safeContext = context ?: return showNoRecords()
        val strings = ContextStringProvider(safeContext)
        response.details?.forEach { access ->
            val view = AccessDetailsSiteCard(safeContext, access, strings)
            accessDetailsContainer.addView(view)
        }
        val title = getString(R.string.access_medication_orders_title)
        val noMedOrdersText = getString(R.string.access_no_active_antibiotic_orders)
        val medicationOrders =
            MedicationOrdersCard(safeContext, getListener(), title, "access_details", noMedOrdersText, true, response.activeAntibioticOrders)
        accessDetailsContainer.addView(medicationOrders)
        val titleAdmin = getString(R.string.administrations_title)
        val administration = MedicationAdministrationCardView(safeContext, titleAdmin, response.antibioticAdministrations)
        accessDetailsContainer.addView(administration)
    }

    override fun onChartError(errorMessage: String?) {
        hideProgress()
        showErrorMessage(errorMessage)
    }

    override fun showNoRecords() {
        progressBar.visibility = View.GONE
        // Only an existing chart that holds data keeps the chart container visible
        if (commonLineGraphContainer.chartItem?.lineChart != null &&
            commonLineGraphContainer.chartItem?.lineChart?.noDataText != getString(R.string.no_data_available_charts)) {
            return
        }
        // Reached when there is no line chart or it shows the no-data text, so both the chart and
        // its empty placeholder give way to the no-records layout.
        commonLineGraphContainer.visibility = View.GONE
        noRecordsLayout.visibility = View.VISIBLE
    }

    protected fun bindViews(view: View) {
        accessDetailsContainer = view.findViewById(R.id.access_details_container)
        progressBar = view.findViewById(R.id.progress_bar)
        noRecordsLayout = view.findViewById(R.id.no_records_layout)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // rebuild the access flow chart
        if (isTabletLayout) {
            // On tablet layouts only, the chart view is detached from the container and its charts
            // are rebuilt under the same title requested in onViewCreated.
            accessDetailsContainer.removeView(commonLineGraphContainer)
            commonLineGraphContainer.apply {
                rebuildCharts(
                    listOf("Access Flow Chart")
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            patientMasterId = it.getString("patient_master_id")
            episodeOfCare = it.getParcelable("episode_of_care")
            modalityTypeId = it.getInt("modality_type_id")
        }
        commonLineGraphContainer = GroupChartView(context, PageLoadTracker("access details"))
        presenter = AccessSitesPresenterImpl(context, this, PageLoadTracker("access details"), ApiEndpoints.getAccessDetails(), SchedulerTransformers())
        (presenter as AccessSitesPresenterImpl).resetTracker()
        lineChartPresenter = LineGraphPresenter(commonLineGraphContainer, PageLoadTracker("access details"), context, ApiEndpoints.getLineChart(), SchedulerTransformers())
        lineChartPresenter.resetTracker()
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_access_details, container,false)
    }

    override fun onDestroyView() {
        // Both presenters are released and the listener cleared before super tears down the view
        // hierarchy.
        presenter.release()
        lineChartPresenter.release()
        setListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Local copies of the mutable properties let the null check below smart-cast them to
        // non-null types.
        val patientMasterId = patientMasterId
        val episodeOfCareId = episodeOfCare?.episodeOfCareID
        val modalityType = modalityTypeId
        if (patientMasterId != null && episodeOfCareId != null && modalityType != null) {
            // Only in-centre hemodialysis requests the access flow chart; other modalities request
            // the access details alone, so the chart view is never added to the container.
            if (FeatureFlagHelper.isInCentreHemodialysis(modalityType)) {
                commonLineGraphContainer?.apply {
                    setOnChartViewConstructed(this@AccessDetailsFragment)
                }
                lineChartPresenter.addGraphRequest(patientMasterId, GraphType.TrendGraph.value, episodeOfCareId, "Access Flow Chart")
            }
            presenter.getPatientDetailsAccess(patientMasterId, episodeOfCareId, modalityType)
        }
    }

    override fun showProgress() {
        super.showProgress()
        progressBar.visibility = View.VISIBLE
    }
}
