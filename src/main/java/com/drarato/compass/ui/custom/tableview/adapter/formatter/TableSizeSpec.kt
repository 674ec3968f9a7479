package com.drarato.compass.ui.custom.tableview.adapter.formatter

/**
 * Provides metadata on table sizing specs to be referenced dynamically in runtime
 * */
class TableSizeSpec(
    val columnHeaderLevel: Int,
    val rowHeaderLevel: Int,
    var rowHeaderWidth: Int,
    var columnsCustomWidth: HashMap<Int, Int> = hashMapOf(),
    var defaultColumnWidth: Int = 0
) {
    /**
     * Reads the column width from the custom width map
     * @return If no width is specified, defaultColumnWidth will be returned
     * */
    fun getColumnWidth(index: Int): Int {
        // A custom width wins for its column. An empty map or a missing index falls back to
        // defaultColumnWidth, which is 0 unless set.
        return when {
            columnsCustomWidth.isEmpty() -> defaultColumnWidth
            columnsCustomWidth.containsKey(index) -> columnsCustomWidth[index] ?: defaultColumnWidth
            else -> defaultColumnWidth
        }
    }
}
