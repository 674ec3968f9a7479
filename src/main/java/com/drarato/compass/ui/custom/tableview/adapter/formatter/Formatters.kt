/*
 * Bundles the required size spec with optional formatters, each null by default, so the table
 * adapter receives them as a single value with data-class equality and copy.
 */
package com.drarato.compass.ui.custom.tableview.adapter.formatter

data class Formatters(
    val tableSizeSpec: TableSizeSpec,
    val showMoreFormatter: ShowMoreFormatter? = null,
    val cornerHeaderFormatter: CornerHeaderFormatter? = null,
    val commentFormatter: CommentResolver? = null,
    val menuFormatter: MenuFormatter? = null,
    val cellFormatter: CellFormatter? = null,
    val labsExpandableCellFormatter: LabsExpandableCellFormatter? = null,
    val baseExpandableCellFormatter: MultiLineCellFormatter? = null,
)
