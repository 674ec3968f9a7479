/*
 * Declares a CompassTableAdapter subclass that adds nothing and passes context and formatters
 * straight through.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class MinimalCornerAdapter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters)
