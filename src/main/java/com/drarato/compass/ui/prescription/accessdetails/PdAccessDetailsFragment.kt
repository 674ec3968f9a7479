/*
 * Shows one patient's access details as a table plus site, order and administration cards, acting
 * as the view that PdAccessPresenter drives. Arguments from newInstance are read in onCreate,
 * where the presenter is built with this fragment as its view. onViewCreated then sets up the
 * table adapter and asks the presenter for data only when both ids are present. Results come back
 * through the PdAccessView callbacks, which fill the table adapter or append cards to the layout
 * containers and toggle the progress and empty-state views. The binding exists only between
 * onCreateView and onDestroyView, where the presenter is released and the listener dropped.
 */
package com.drarato.compass.ui.prescription.accessdetails

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.FragmentPdAccessDetailsBinding
import com.drarato.compass.network.response.patientdetail.PdAccessDetailsResponse
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.custom.tableview.CustomTableView
import com.drarato.compass.ui.custom.tableview.adapter.TitledCornerViewAdapter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters
import com.drarato.compass.ui.custom.tableview.adapter.formatter.LabsExpandableCellFormatter
import com.drarato.compass.ui.custom.tableview.adapter.formatter.TableSizeSpec
import com.drarato.compass.ui.custom.tableview.model.DataCell
import com.drarato.compass.ui.custom.tableview.model.TableCell
import com.drarato.compass.ui.custom.tableview.model.TextCell
import com.drarato.compass.ui.prescription.PdAccessCallback
import com.drarato.compass.ui.prescription.PdAccessPresenter
import com.drarato.compass.ui.prescription.PdAccessView
import com.drarato.compass.ui.prescription.containers.AccessDetailsSiteCard
import com.drarato.compass.ui.prescription.containers.MedicationAdministrationCardView
import com.drarato.compass.ui.prescription.containers.MedicationOrdersCard
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.UiUtils
import com.drarato.compass.util.resources.ContextStringProvider
import com.drarato.compass.util.resources.ResourceProviderFactory
import com.drarato.compass.util.resources.TabletChecker
import java.lang.ref.WeakReference

class PdAccessDetailsFragment : BaseSectionFragment(), PdAccessView {
    /**
     * Typed as the callback interface, though onCreate always assigns a PdAccessPresenter to it.
     */
    private lateinit var presenter: PdAccessCallback
    private var _binding: FragmentPdAccessDetailsBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Assigned only in setupTable, so showAccessTables needs initViews to have found a context
     * first.
     */
    private lateinit var tableAdapter: TitledCornerViewAdapter
    /**
     * Both this and episodeOfCare come from the arguments and must be non-null for any data
     * request to be made.
     */
    private var patientMasterId: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null

    // 110 dp converted to pixels, or 110 when no context is attached
    private val defaultRowHeight: Int
        get() = context?.let { UiUtils.dpToPx(it, 110f).toInt() } ?: 110

    companion object {
        // Create TAG value with class's name
        private val TAG: String = PdAccessDetailsFragment::class.java.name
        fun getTag(): String { return TAG }

        /**
         * These keys must match the ones read in onCreate; null values are stored as null and
         * later skip the data request.
         */
        fun newInstance(patientMasterId: String?, episodeOfCare: EpisodeOfCareFHIRId?) =
            PdAccessDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("patient_master_id", patientMasterId)
                    putParcelable("episode_of_care", episodeOfCare)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            patientMasterId = getString("patient_master_id")
            episodeOfCare = getParcelable("episode_of_care")
        }

        // The presenter gets this fragment as its view and its own page-load tracker; resetTracker
        // is reached through a cast because the callback type doesn't declare it.
        presenter = PdAccessPresenter(
            context,
            this,
            PageLoadTracker("pd access details"),
            ApiEndpoints.getPdAccess(),
            SchedulerTransformers(),
            TabletChecker(WeakReference(context))
        )
        (presenter as PdAccessPresenter).resetTracker()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = FragmentPdAccessDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The presenter is released while the binding is still set; clearing the listener drops
        // this fragment's reference to the container's note listener.
        presenter.release()
        setListener(null)
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Table setup runs before the request so tableAdapter exists by the time showAccessTables
        // is called.
        initViews(view)

        // Example: an episode whose episodeOfCareID is null makes no request, so no presenter
        // callback is triggered from here.
        if (patientMasterId != null && episodeOfCare?.episodeOfCareID != null) {
            presenter.getPdPatientDetailsAccess(patientMasterId!!, episodeOfCare?.episodeOfCareID!!)
        }
    }

    private fun setupTable(safeTableView: CustomTableView, safeContext: Context) {
        safeTableView.initialize()

        // The table and its row header list get separate elevations taken from two dimension
        // resources.
        safeContext.resources?.let { resources ->
            ViewCompat.setElevation(
                safeTableView,
                resources.getDimension(R.dimen.labs_monthly_table_elevation)
            )
        }

        safeContext.resources?.let { resources ->
            val elevation = resources.getDimension(R.dimen.margin_micro)
            ViewCompat.setElevation(safeTableView.rowHeaderRecyclerView, elevation)
        }

        // One level each of column and row headers; the row height value doubles as the row header
        // width and is applied again after the adapter is set.
        val sizeSpec = TableSizeSpec(
            columnHeaderLevel = 1,
            rowHeaderLevel = 1,
            rowHeaderWidth = defaultRowHeight
        )

        val resourceProviderFactory = ResourceProviderFactory(safeContext)
        val recordViewFormatter = LabsExpandableCellFormatter(
            safeContext, resourceProviderFactory,
            sizeSpec, null, null
        )

        val formatters = Formatters(
            tableSizeSpec = sizeSpec,
            cellFormatter = recordViewFormatter
        )
        tableAdapter = safeContext.let { TitledCornerViewAdapter(context = it, formatters = formatters) }
        safeTableView.adapter = tableAdapter

        safeTableView.setRowHeaderWidth(defaultRowHeight)
    }

    override fun hideProgress() {
        super.hideProgress()

        binding.progressBar.visibility = View.GONE
    }

    override fun showAccessTables(
        rowHeaderList: List<TextCell>,
        columnHeaderList: List<DataCell>,
        cellValues: List<List<TableCell>>
    ) {
        // setAllItems takes column headers first, the reverse of this method's parameter order.
        tableAdapter.setAllItems(
            columnHeaderList,
            rowHeaderList,
            cellValues
        )

        // Show finally
        binding.accessTableView.visibility = View.VISIBLE

        // Layout setup for dynamic table wrapping
        val layoutParams = binding.accessTableView.layoutParams
        // Example: on a display 1920 px tall, a table currently 800 px high gets WRAP_CONTENT and
        // one 2000 px high gets MATCH_PARENT; width is compared the same way against the display
        // width.
        if (binding.accessTableView.height < UiUtils.getDisplayMetrics(activity).heightPixels) {
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        if (binding.accessTableView.width < UiUtils.getDisplayMetrics(activity).widthPixels) {
            layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Assigning the params back is what requests a new layout with the changed sizes.
        binding.accessTableView.layoutParams = layoutParams
    }

    protected fun initViews(view: View) {
        // With no context, setup is skipped without error and tableAdapter stays unassigned.
        setupTable(binding.accessTableView, context ?: return)
    }

    override fun showNoRecords() {
        // Hides the spinner and shows the empty state; the table's visibility is left as it was.
        binding.progressBar.visibility = View.GONE
        binding.noRecordsLayout.visibility = View.VISIBLE
    }

    override fun showUnits() {
        binding.accessTableView.showColumn(1) // column header 1 is hardcoded
    }

    override fun showAccessDetails(response: PdAccessDetailsResponse.ReturnObject) {
        // Without a context no cards can be built, so the empty state is shown instead.
        val safeContext = context ?: run {
            showNoRecords()
            return
        }
        val contextStringProvider = ContextStringProvider(safeContext)

        // Sites setup
        response.access?.forEach { accessDetailsSiteModel ->
            val accessDetailsSiteCard = AccessDetailsSiteCard(safeContext, accessDetailsSiteModel, contextStringProvider)
            // One site card per access entry, and a null list adds none; cards are appended
            // without the container being cleared first.
            binding.accessDetailsSiteContainer.addView(accessDetailsSiteCard)
        }

        // Active Antibiotic Orders in view
        val ordersCard = MedicationOrdersCard(
            safeContext,
            getListener(),
            getString(R.string.access_medication_orders_title),
            "access_details",
            getString(R.string.access_no_active_antibiotic_orders),
            true,
            response.activeAntibioticOrders
        )
        // The orders card gets the base class's listener, possibly null, so its note actions go to
        // whatever the container attached.
        binding.accessDetailsOrdersContainer.addView(ordersCard)

        // Antibiotic Administrations
        val administrations = MedicationAdministrationCardView(
            safeContext,
            getString(R.string.administrations_title),
            response.antibioticAdministrations
        )
        // Placed in the same container as the orders card, after it.
        binding.accessDetailsOrdersContainer.addView(administrations)
    }

    override fun showProgress() {
        super.showProgress()
        // Shows the spinner again. Only hideProgress or showNoRecords hide it.
        binding.progressBar.visibility = View.VISIBLE
    }
}
