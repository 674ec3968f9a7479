package com.drarato.compass.ui.patientdetails.pendedorders

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import b.f.a.h
import com.drarato.compass.binding.NoPendOrdersBinding

/**
 * Placeholder row for when there are no pended orders.
 */
class NoDataViewHolder<T>(private val binding: NoPendOrdersBinding) :
    h<T>(binding.noPendOrder) {
    private var item: NoDataItem? = null

    init {
        itemView.layoutParams.width = MATCH_PARENT
    }

    /**
     * A null item is ignored.
     */
    override fun b(item: T?) {
        item ?: return

        // Any item that is not a NoDataItem throws ClassCastException here.
        this.item = item as NoDataItem
    }

    override fun c(): Boolean {
        return false
    }

    override fun d(): Boolean {
        return false
    }
}
