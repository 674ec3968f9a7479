/*
 * Graph modes keyed by integer code, with Default at -1 and WeightEdwGraph at 1, each also stored
 * by its code in a SparseArray.
 */
package com.drarato.compass.ui.patientdetails.requests

import android.util.SparseArray

enum class GraphMode constructor(
        val code: Int) {
    Default(-1),
    WeightEdwGraph(1);

    companion object {
        private val valuesByCode = SparseArray<Any>()

        init {
            for (d in values()) {
                valuesByCode.put(d.code, d)
            }
        }
    }

}
