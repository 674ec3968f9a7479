/*
 * Shows a bottom sheet dialog listing extra note buttons, laid out as a three-column grid on
 * phones and as a reversed horizontal row otherwise. newInstance stores the notes and the
 * PatientDetailsFragment in fields before the sheet is shown. Then onCreateView inflates the
 * binding, and onViewCreated builds the list and its adapter. Finally it configures the sheet
 * behaviour so the sheet opens fully expanded and dismisses itself once dragged hidden.
 */
package com.drarato.compass.ui.patientdetails.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarato.compass.R
import com.drarato.compass.binding.MoreNotesBinding
import com.drarato.compass.network.response.notes.PatientNotesStatusResponse
import com.drarato.compass.ui.custom.SpacingDecoration
import com.drarato.compass.ui.patientdetails.adapters.MoreNotesAdapter
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailsFragment
import com.drarato.compass.util.UiUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MoreNotesBottomSheet : BottomSheetDialogFragment(){

    /**
     * Null until onCreateView inflates it, so every access tolerates null.
     */
    private var binding: MoreNotesBinding?=null
    private var notesAdapter: MoreNotesAdapter? = null
    /**
     * Supplied only by newInstance; while it is null, no adapter is built and the list stays
     * empty.
     */
    private var notes: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>? = null
    /**
     * Assigned in setupBottomSheet only when a dialog exists; reading it before that assignment
     * would throw.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>
    private var gridLayoutManager: GridLayoutManager?=null
    private var patientDetailsFragment:PatientDetailsFragment? = null

    private val bottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Dragging the sheet fully down hides it; dismissing here also removes the
                    // dialog fragment.
                    BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        }


    private fun setupBottomSheet() {
        dialog?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(
                it.findViewById(R.id.design_bottom_sheet)
            )
            bottomSheetBehavior.isHideable = true
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
            // Together with STATE_EXPANDED below, this makes the sheet open at the full height of
            // its content instead of stopping at a peek height.
            bottomSheetBehavior.isFitToContents = true
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    fun setupRecyclerView(view: View) {
        // requireContext throws when the fragment is detached, hence the null check first; phones
        // get three columns per row.
        if (context != null && UiUtils.isPhone(requireContext())) {
            gridLayoutManager = GridLayoutManager(requireContext(), 3)
            binding?.moreNotesList?.layoutManager = gridLayoutManager
        } else {
            // reverseLayout is true, so items start from the end of the row.
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
            binding?.moreNotesList?.layoutManager = layoutManager
        }
        // getDimension returns pixels as a float, which is truncated to Int here.
        binding?.moreNotesList?.addItemDecoration(
            SpacingDecoration(resources.getDimension(R.dimen.dp_34).toInt()
            , 0,
                resources.getDimension(R.dimen.dp_34).toInt(), 0))
        // The adapter is only created once both the context and the notes are available
        if(context != null &&  notes != null){
            // notes!! holds because the condition just above checked the same field.
            notesAdapter = MoreNotesAdapter(requireContext(), notes!!,
                patientDetailsFragment)
        }
        binding?.moreNotesList?.adapter = notesAdapter
        // Runs last, from onViewCreated, by which point the dialog already exists.
        setupBottomSheet()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the dialog fragment attaches the returned root itself.
        binding = MoreNotesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
    }

    companion object MoreNotesFactory{

        private const val TAG = "javaClass"

        private fun setNotes(instance: MoreNotesBottomSheet?,
                             notes: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>?){
            instance?.let {
                it.notes = notes
            }
        }

        private fun setPatientDetailsFragment(instance: MoreNotesBottomSheet?,
                                              patientDetailsFragment: PatientDetailsFragment){
            instance?.let {
                it.patientDetailsFragment = patientDetailsFragment
            }
        }

        /**
         * Use this rather than the constructor, because only this path fills notes and
         * patientDetailsFragment, which setupRecyclerView needs.
         */
        fun newInstance(moreNotesList: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>,
                        patientDetailsFragment: PatientDetailsFragment
        ): MoreNotesBottomSheet{
            val bottomSheetFragment = MoreNotesBottomSheet()
            setNotes(bottomSheetFragment, moreNotesList)
            setPatientDetailsFragment(bottomSheetFragment, patientDetailsFragment)
            return bottomSheetFragment
        }

    }
}
