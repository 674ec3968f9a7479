/*
 * Binds one additional-diagnosis row and handles taps on its favourite star. bind must run before
 * any click, because it sets the item that onClick reads. The added-diagnoses store passed to bind
 * drives the background and the add button. The row slides left to reveal a right-hand background
 * that holds the add button, and there is no left-hand background.
 */
package com.drarato.compass.ui.patientdetails.adapters

import android.content.Context
import android.view.View
import androidx.core.graphics.ColorUtils
import com.drarato.compass.R
import com.drarato.compass.binding.AdditionalDiagnosisItemBinding
import com.drarato.compass.ui.patientdetails.adapters.AdditionalDiagnosesAdapter.OnDiagnosisClickListener
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem
import base.recycler.swipe.SwipeableViewHolder

class AdditionalDiagnosesViewHolder<T : AdditionalDiagnosesItem>(
    private var context: Context,
    private val binding: AdditionalDiagnosisItemBinding,
    private var onAddOrRemoveDiagnosisClickListener: OnDiagnosisClickListener,
) :
    SwipeableViewHolder<T>(binding.card), View.OnClickListener {
    /**
     * Set only in bind; a star click before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var additionalDiagnosisItem: AdditionalDiagnosesItem
    /**
     * A ratio of 0.30 gives 70% white and 30% sky blue, a light tint of the highlight colour.
     */
    private val highlightColor = ColorUtils.blendARGB(
        context.getColor(R.color.white), // Background color
        context.getColor(R.color.bright_sky_blue_secondary), // Highlight color
        0.30f // Overlay ratio
    )

    /**
     * Registered once per holder; onClick later reads whichever item was bound most recently.
     */
    init {
        binding.addRemoveFavoriteButton.setOnClickListener(this)
    }

    fun bind(item: T, diagnosesCodesManager: AddedDiagnosesStore?) {
        this.additionalDiagnosisItem = item

        // List background
        updateBackground(diagnosesCodesManager)

        // "Add" button
        updateAddButton(diagnosesCodesManager)

        // Favourite icon
        updateFavoriteIcon()

        // Diagnosis code
        val code = additionalDiagnosisItem.code
        // Null or empty values show "-", so the cell is never blank; the same holds for
        // description and HCC below.
        binding.diagnosisCodeText.text = if (code.isNullOrEmpty()) "-" else code

        // Diagnosis description
        val description = additionalDiagnosisItem.description
        binding.diagnosisDescriptionText.text = if (description.isNullOrEmpty()) "-" else description

        // Diagnosis HCC
        val hcc = additionalDiagnosisItem.hcc
        binding.diagnosisHccText.text = if (hcc.isNullOrEmpty()) "-" else hcc
    }

    /**
     * Rows whose diagnosis is already in the store are tinted. Other rows alternate by adapter
     * position: even positions are white and odd positions are pale grey, so rows 0, 2, 4 are
     * white and rows 1, 3 are grey.
     */
    private fun updateBackground(diagnosesCodesManager: AddedDiagnosesStore?) {
        val isAdded =
            diagnosesCodesManager != null && diagnosesCodesManager.containsAdditionalDiagnosis(
                additionalDiagnosisItem
            )
        if (isAdded) {
            binding.diagnosesContainer.setBackgroundColor(highlightColor)
        } else {
            if (adapterPosition % 2 == 0) {
                binding.diagnosesContainer.setBackgroundColor(
                    context.getColor(R.color.white)
                )
            } else {
                binding.diagnosesContainer.setBackgroundColor(
                    context.getColor(R.color.pale_grey)
                )
            }
        }
    }

    /**
     * It runs the same store check as updateBackground. An added diagnosis disables the
     * swipe-revealed button and labels it as already in the note in black text. Otherwise the
     * button is enabled and reads as an add action in white text.
     */
    private fun updateAddButton(diagnosesCodesManager: AddedDiagnosesStore?) {
        if (diagnosesCodesManager != null && diagnosesCodesManager.containsAdditionalDiagnosis(
                additionalDiagnosisItem
            )
        ) {
            binding.rightBackground.isEnabled = false
            binding.addButtonText.text =
                context.resources.getString(R.string.already_in_note_btn_txt)
            binding.addButtonText.setTextColor(context.getColor(R.color.black))
        } else {
            binding.rightBackground.isEnabled = true
            binding.addButtonText.text = context.resources.getString(R.string.add_btn_txt)
            binding.addButtonText.setTextColor(context.getColor(R.color.white))
        }
    }

    private fun updateFavoriteIcon() {
        // The flag is nullable, and null counts as not a favourite.
        if (additionalDiagnosisItem.isAssociatedToProvider == true) {
            binding.addRemoveFavoriteButton.setImageResource(R.drawable.ic_star_full)
        } else {
            binding.addRemoveFavoriteButton.setImageResource(R.drawable.ic_star_empty)
        }
    }

    /**
     * The swipe base class moves this container, which uncovers rightBackground underneath.
     */
    override fun getForegroundView(): View {
        return binding.diagnosesContainer
    }

    override fun getBackgroundView(position: Int): View {
        return binding.rightBackground
    }

    override fun hasRightBackground(): Boolean {
        return true
    }

    override fun hasLeftBackground(): Boolean {
        return false
    }

    /**
     * The holder acts only when the clicked view has the favourite button's id.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.add_remove_favorite_diagnosis_ib) {
            // The listener receives the opposite of the current state, and the icon is swapped at
            // once without waiting for a rebind.
            if (additionalDiagnosisItem.isAssociatedToProvider == true) {
                onAddOrRemoveDiagnosisClickListener.onFavoriteChanged(additionalDiagnosisItem, false)
                binding.addRemoveFavoriteButton.setImageResource(R.drawable.ic_star_empty)
            } else {
                onAddOrRemoveDiagnosisClickListener.onFavoriteChanged(additionalDiagnosisItem, true)
                binding.addRemoveFavoriteButton.setImageResource(R.drawable.ic_star_full)
            }
            // The flip comes after the listener is told, and null becomes true, matching the true
            // that the else branch reported.
            additionalDiagnosisItem.isAssociatedToProvider = !(additionalDiagnosisItem.isAssociatedToProvider == true)
        }
    }
}
