/*
 * Holds one patient filter row's title, type and selection flags.
 */
package com.drarato.compass.ui.filter.adapter

data class PatientFilterItem(
    var isSelected: Boolean = false,
    val isEnabled: Boolean = true,
    var title: String = "",
    var type: Int = 0
)
