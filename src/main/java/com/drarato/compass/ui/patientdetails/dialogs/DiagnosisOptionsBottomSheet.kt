package com.drarato.compass.ui.patientdetails.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drarato.compass.R
import com.drarato.compass.binding.ProblemListActionsBinding
import com.drarato.compass.ui.patientdetails.fragments.DiagnosisCategoriesFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Offers edit, resolve and delete for the diagnosis at position; the listener and position are set
 * only through newInstance.
 */
class DiagnosisOptionsBottomSheet: BottomSheetDialogFragment(), View.OnClickListener{

    private var binding: ProblemListActionsBinding?=null
    private var listener: DiagnosisCategoriesFragment? = null
    /**
     * Stays 0 unless newInstance supplies a position.
     */
    private var position: Int = 0

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>

    private val bottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        }

    fun setupListeners(view: View?){

        // View heights are zero before the first layout, so the peek height is computed from a
        // global layout listener.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(PeekHeightLayoutListener(view, this))
        binding?.editActionTv?.setOnClickListener(this)
        binding?.resolveActionTv?.setOnClickListener(this)
        binding?.deleteActionTv?.setOnClickListener(this)
    }

    private fun configurePeekHeight() {
        dialog?.let {
            bottomSheetBehavior = BottomSheetBehavior.from(
               it.findViewById(R.id.design_bottom_sheet)
            )
            bottomSheetBehavior.isHideable = true
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
            // The container's params are reused so the new height can be written back below.
            var params = binding?.actionsContainer?.layoutParams
            binding?.let { binding ->
                // Peek height covers the title, the padding and three action rows
                val peekHeight =
                    binding.actionsTitleTv.height
                        .plus(resources.getDimension(R.dimen.padding_large).toInt())
                        .plus(binding.editActionTv.height*3)
                bottomSheetBehavior.peekHeight = peekHeight
                params?.let {
                    // The container is pinned to the peek height, so the content is exactly as
                    // tall as the peeked sheet.
                    it.height = peekHeight
                }
                // Reassigning the params makes the container lay out again with the new height.
                binding.actionsContainer.layoutParams = params
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            /**
             * handles the action when the edit button is clicked.
             * It checks if the listener is not null, and then calls the editOnsetDate method on the listener.
             * After performing the action, it dismisses the current dialog.
             */
            R.id.problem_list_action_edit -> {
                listener?.editOnsetDate(position)
                dismiss()
            }
            /**
             * handles the action when the resolve button is clicked.
             * It checks if the listener is not null, and then calls the resolveProblem method on the listener.
             * After performing the action, it dismisses the current dialog.
             */
            R.id.problem_list_action_resolve -> {
                listener?.resolveProblem(position)
                dismiss()
            }
            /**
             * handles the action when the delete button is clicked.
             * It checks if the listener is not null, and then calls the deleteProblem method on the listener.
             * After performing the action, it dismisses the current dialog.
             */
            R.id.problem_list_action_delete -> {
                listener?.deleteProblem(position)
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = ProblemListActionsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners(view)
    }

    companion object DiagnosisOptionsFactory{

        private const val TAG = "javaClass"

        private fun setListener(instance: DiagnosisOptionsBottomSheet?, listener: DiagnosisCategoriesFragment){
            instance?.let {
                it.listener = listener
            }
        }

        private fun setPosition(instance: DiagnosisOptionsBottomSheet?, position: Int){
            instance?.let {
                it.position = position
            }
        }

        /**
         * Internal so PeekHeightLayoutListener can reach the private configurePeekHeight; a null
         * instance does nothing.
         */
        internal fun applyPeekHeight(instance: DiagnosisOptionsBottomSheet?){
           instance?.let {
               it.configurePeekHeight()
           }
        }

        /**
         * JvmStatic lets Java callers use newInstance without going through the companion.
         */
        @JvmStatic
        fun newInstance(position: Int, diagnosesCategoriesFragment: DiagnosisCategoriesFragment): DiagnosisOptionsBottomSheet
        {
            val bottomSheetFragment = DiagnosisOptionsBottomSheet()
            setPosition(bottomSheetFragment, position)
            setListener(bottomSheetFragment, diagnosesCategoriesFragment)
            return bottomSheetFragment
        }

    }
}
