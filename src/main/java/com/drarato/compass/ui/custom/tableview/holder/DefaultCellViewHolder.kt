/*
 * Cell holder that adds nothing to CellViewHolder and is left open for subclasses.
 */
package com.drarato.compass.ui.custom.tableview.holder

import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

open class DefaultCellViewHolder(
    coreCellViews: CoreCellViews,
    formatters: Formatters
) : CellViewHolder(coreCellViews, formatters)
