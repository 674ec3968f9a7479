/*
 * Subclasses CompassTableAdapter with an empty body, so it behaves exactly like its parent.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class RowHeaderAdapter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters) {
}
