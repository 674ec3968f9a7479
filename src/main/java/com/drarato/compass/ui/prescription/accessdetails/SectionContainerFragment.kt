/*
 * Hosts one detail section for a patient episode and picks which child fragment fills it from the
 * document type id and the episode's dialysis modality. Arguments are read in onAttach, and
 * loadSection runs from onViewCreated only when canShowUi allows, clearing the container before
 * replacing the child. Most routes go through showFragment, which hands the child the outer note
 * listener before the transaction. The AdequacyDetailsFragment and HhdTreatmentsDetailsFragment
 * routes call replaceChildFragmentSimple directly and don't attach it. Note actions reaching
 * onNoteAction go to the same listener, so setListener has to be called before the section loads.
 */
package com.drarato.compass.ui.prescription.accessdetails

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drarato.compass.R
import com.drarato.compass.application.featureflags.FeatureFlagHelper
import com.drarato.compass.binding.PrescriptionDetailsBinding
import com.drarato.compass.network.response.patientlist.EpisodeOfCareFHIRId
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.notes.view.NoteActionListener
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.adequacy.AdequacyDetailsFragment
import com.drarato.compass.ui.anemia.AnemiaDetailsFragment
import com.drarato.compass.ui.fluid.table.HdFluidDetailsFragment
import com.drarato.compass.ui.fluiddetails.PdFluidDetailsFragment
import com.drarato.compass.ui.treatment.details.TreatmentsDetailsFragment
import com.drarato.compass.ui.patientdetail.hhdtreatments.HhdTreatmentsDetailsFragment
import com.drarato.compass.ui.tableview.mvp.TreatmentsDetailsFragment as PdTreatmentsDetailsFragment

class SectionContainerFragment : BaseFragment(), NoteActionListener {
    /**
     * Compared against fixed string codes in loadSection.
     */
    private var documentTypeId: String? = null
    private var patientMasterId: String? = null
    private var episodeOfCare: EpisodeOfCareFHIRId? = null
    /**
     * Stays 0 when the argument is missing, since getInt defaults to zero.
     */
    private var modalityTypeId: Int = 0
    /**
     * Outer listener, handed to child sections and used by onNoteAction.
     */
    private var listener: NoteActionListener? = null
    private var _binding: PrescriptionDetailsBinding? = null
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.apply {
            // getString with a default returns an empty string rather than null for a missing or
            // null value, so with arguments present both ids end up empty, not null.
            documentTypeId = getString("document_type_id", "")
            patientMasterId = getString("patient_master_id", "")
            episodeOfCare = getParcelable("episode_of_care")
            modalityTypeId = getInt("modality_type_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = PrescriptionDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Child views are removed while the binding still exists, before the base teardown and
        // before the binding is nulled.
        binding.containerLayout.removeAllViews()
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sections load only when canShowUi returns true; otherwise the container stays empty.
        if (canShowUi()) {
            loadSection()
        }
    }

    private fun loadSection() {
        // Clearing first keeps a repeat call from stacking a new section over the old views.
        if (binding.containerLayout.childCount > 0) {
            binding.containerLayout.removeAllViews()
        }

        // Without both values nothing is shown; an empty-string patient id still passes this
        // check.
        if (patientMasterId == null || episodeOfCare == null) return

        // Example: "104" with a modality the flag helper reports as peritoneal shows
        // PdFluidDetailsFragment, and any other modality switches to the no-scroll container; an
        // id matching no branch leaves the container empty.
        if (documentTypeId == "98") {
            if (FeatureFlagHelper.isPeritonealDialysis(episodeOfCare!!.dialysisModalityTypeID)) {
                showFragment(
                    PdAccessDetailsFragment.newInstance(
                        patientMasterId!!,
                        episodeOfCare!!
                    ), PdAccessDetailsFragment.getTag()
                )
            } else {
                // The companion object acts as the factory and also supplies the tag.
                val factory = AccessDetailsFragment
                showFragment(
                        factory.newInstance(patientMasterId!!, episodeOfCare!!, modalityTypeId),
                    factory.getClassName()
                )
            }
        } else if (documentTypeId == "99") {
            // This route bypasses showFragment, so the child gets this fragment through
            // setParentFragment and never receives the outer listener.
            val factory = AdequacyDetailsFragment
            val fragment =
                factory.newInstance(
                    documentTypeId!!,
                    patientMasterId!!,
                    episodeOfCare!!,
                    modalityTypeId
                )
            // First set parent/listener, then add to the view
            fragment.setParentFragment(this)
            replaceChildFragmentSimple(fragment, R.id.container_layout, factory.tag)
        } else if (documentTypeId == "100") {
            showFragment(
                DialysisRxDetailsFragment.newInstance(
                    patientMasterId!!,
                    episodeOfCare!!,
                    modalityTypeId
                ),
                DialysisRxDetailsFragment.getTagName()
            )
        } else if (documentTypeId == "101") {
            showFragment(
                BoneDetailsFragment.newInstance(patientMasterId!!, episodeOfCare!!),
                BoneDetailsFragment.getFragmentTag()
            )
        } else if (documentTypeId == "103") {
            showFragment(
                NutritionDetailsFragment.newInstance(patientMasterId!!, episodeOfCare!!),
                NutritionDetailsFragment.getFragmentTag()
            )
        } else if (documentTypeId == "104") {
            if (FeatureFlagHelper
                    .isPeritonealDialysis(episodeOfCare!!.dialysisModalityTypeID)
            ) {
                showFragment(PdFluidDetailsFragment.newInstance(patientMasterId!!, episodeOfCare!!), PdFluidDetailsFragment.TAG)
            } else {
               showNoScrollFragment()
            }
        } else if (documentTypeId == "105") {
            if (FeatureFlagHelper.isPeritonealDialysis(episodeOfCare!!.dialysisModalityTypeID)) {
                // Passes the scroll container's pixel height as it stands at this moment.
                showFragment(PdTreatmentsDetailsFragment.newInstance(
                        patientMasterId!!,
                        binding.prescriptionDetailScroll.height
                    ), PdTreatmentsDetailsFragment.className)
            } else if (FeatureFlagHelper.isHomeHemodialysis(episodeOfCare!!.dialysisModalityTypeID)) {
                // Added with neither setParentFragment nor a listener.
                val hhdTreatmentsDetailsFragment =
                    HhdTreatmentsDetailsFragment.newInstance(patientMasterId!!)
                replaceChildFragmentSimple(
                    hhdTreatmentsDetailsFragment, R.id.container_layout,
                    HhdTreatmentsDetailsFragment.getTag()
                )
            } else {
                val treatmentDetailsFragment =
                    TreatmentsDetailsFragment.newInstance(patientMasterId!!, modalityTypeId)
                // Gets a parent reference here and the outer listener as well inside showFragment.
                treatmentDetailsFragment.setParentFragment(this)
                showFragment(
                    treatmentDetailsFragment,
                    TreatmentsDetailsFragment.getClassName()
                )
            }
        } else if (documentTypeId == "106") {
            showFragment(
                AnemiaDetailsFragment.newInstance(patientMasterId!!, episodeOfCare!!),
                AnemiaDetailsFragment.TAG
            )
        }
    }

    private fun showNoScrollFragment() {
        // Swaps the scrolling container for the fixed one, and the child goes into
        // container_layout_no_scroll instead.
        binding.prescriptionDetailScroll.visibility = View.GONE
        binding.containerLayoutNoScroll.visibility = View.VISIBLE
        // Unlike showFragment, attachListener is skipped here when the listener is null.
        val fragment =
            HdFluidDetailsFragment.newInstance(patientMasterId!!, episodeOfCare!!)
        // First set parent/listener, then add to the view
        listener?.let { fragment.attachListener(it) }
        replaceChildFragmentSimple(
            fragment, R.id.container_layout_no_scroll,
            HdFluidDetailsFragment.tag
        )
    }

    /**
     * Attaches the outer listener, possibly null, before the child is placed in container_layout,
     * so the listener is already set when the child starts.
     */
    private fun showFragment(fragment: BaseSectionFragment, fragmentTag: String) {
        // First set parent/listener, then add to the view
        fragment.attachListener(listener)
        replaceChildFragmentSimple(fragment, R.id.container_layout, fragmentTag)
    }

    fun addOrderCardView(medicationOrdersCardView: View?) {
        // Views accumulate in the orders card's property layout across calls.
        binding.ordersCard.orderPropertiesLayout.addView(medicationOrdersCardView)
    }

    fun setCardVisibility(visibility: Int) {
        binding.ordersCard.root.visibility = visibility
        // The divider is shown only on phone layouts, and only when the card becomes visible;
        // other values leave it unchanged.
        if (visibility == View.VISIBLE) {
            binding.ordersCard.orderCardDivider.visibility = if (isPhoneLayout) View.VISIBLE else View.GONE
        }
    }

    public override fun onNoteAction(
        sectionControlType: ElementType, sectionName: String,
        groupID: Int, documentTypeID: String
    ) {
        // Dropped without effect when no listener is set.
        listener?.onNoteAction(sectionControlType, sectionName, groupID, documentTypeID)
    }

    fun setListener(listener: NoteActionListener?) {
        // Children read the listener when the section loads, so a later call doesn't reach
        // children that are already attached.
        this.listener = listener
    }

    companion object {
        @JvmField
        val TAG: String = SectionContainerFragment::class.java.name

        @JvmStatic
        fun newInstance(
            documentTypeId: String?,
            patientMasterId: String?,
            episodeOfCare: EpisodeOfCareFHIRId?,
            modalityTypeId: Int
        ) =
            SectionContainerFragment().apply {
                arguments = Bundle().apply {
                    putString("document_type_id", documentTypeId)
                    putString("patient_master_id", patientMasterId)
                    putParcelable("episode_of_care", episodeOfCare)
                    putInt("modality_type_id", modalityTypeId)
                }
            }
    }
}
