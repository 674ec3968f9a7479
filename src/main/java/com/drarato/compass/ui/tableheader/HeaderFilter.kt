package com.drarato.compass.ui.tableheader

/**
 * Defines a contract for filtering header labels based on certain flags.
 */
interface HeaderFilter {

    /**
     * Filters the list of header labels based on the specified flags.
     *
     * @param flagList A list of flag identifiers that determine how the header labels should be filtered.
     * @param headerLabel A list of header labels to be filtered.
     * @return A filtered list of header labels.
     */
    fun filterHeaderLabels(flagList: List<String>, headerLabel: List<String>?): List<String> {
        // Flags are checked in this order and the first match wins. A null label list becomes a
        // single empty label.
        return when {
            flagList.contains("ShowWeekDay") -> headerLabel ?: arrayListOf("")
            flagList.contains("ShowWeekDayInExpandedHeader") -> headerLabel ?: arrayListOf("")
            // Keeps the first two labels, or one when fewer exist; an empty list stays empty.
            flagList.contains("TwoLinesHeader") -> headerLabel?.take(if (headerLabel.size >= 2) 2 else 1) ?: arrayListOf("")
            else -> headerLabel?.take(1) ?: arrayListOf("")
        }
    }
}
