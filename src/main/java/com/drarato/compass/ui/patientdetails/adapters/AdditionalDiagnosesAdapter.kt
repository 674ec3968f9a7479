/*
 * Shows the additional-diagnosis rows in a swipeable list and hands each row's view holder the
 * current added-diagnoses store so it can mark diagnoses that are already added. The store starts
 * as whatever the constructor receives and can be swapped later, which rebinds every row.
 * Favourite-star clicks travel from the holder to the OnDiagnosisClickListener given here.
 */
package com.drarato.compass.ui.patientdetails.adapters

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.drarato.compass.binding.AdditionalDiagnosisItemBinding
import com.drarato.compass.ui.orders.adapters.SwipeAnimationAdapter
import com.drarato.compass.ui.patientdetails.model.AddedDiagnosesStore
import com.drarato.compass.ui.patientdetails.model.AdditionalDiagnosesItem

class AdditionalDiagnosesAdapter(
    private var context: Context,
    private var diagnosesCodesManager: AddedDiagnosesStore?,
    private var onAddOrRemoveDiagnosisClickListener: OnDiagnosisClickListener
) :
    SwipeAnimationAdapter<AdditionalDiagnosesItem, AdditionalDiagnosesViewHolder<AdditionalDiagnosesItem>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AdditionalDiagnosesViewHolder<AdditionalDiagnosesItem> {
        val binding = AdditionalDiagnosisItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AdditionalDiagnosesViewHolder(context, binding, onAddOrRemoveDiagnosisClickListener)
    }

    override fun onBindViewHolder(
        holder: AdditionalDiagnosesViewHolder<AdditionalDiagnosesItem>,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        // The store may still be null here; the holder then draws every row as not yet added.
        holder.bind(getItem(position), diagnosesCodesManager)
    }

    /**
     * Every visible row's highlight and add button depend on the store, so the whole list is
     * rebound rather than single items.
     */
    fun setDiagnosesCodesManager(diagnosesCodesManager: AddedDiagnosesStore) {
        this.diagnosesCodesManager = diagnosesCodesManager
        notifyDataSetChanged()
    }

    /**
     * The first animator argument is ignored: only animator1 runs, followed by the reset animator
     * built for this holder.
     */
    override fun playSwipeSequence(
        animator: ObjectAnimator?,
        holder: AdditionalDiagnosesViewHolder<AdditionalDiagnosesItem>,
        animator1: ObjectAnimator?
    ) {
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(animator1, createResetAnimator(holder))
        animatorSet.start()
    }

    /**
     * isShown carries the favourite state the diagnosis should have after the tap.
     */
    interface OnDiagnosisClickListener {
        fun onFavoriteChanged(diagnosis : AdditionalDiagnosesItem, isShown : Boolean)
    }
}
