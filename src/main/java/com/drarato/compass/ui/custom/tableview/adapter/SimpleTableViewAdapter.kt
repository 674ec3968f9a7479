/*
 * Gives CompassTableAdapter's behaviour a concrete adapter class, with nothing added.
 */
package com.drarato.compass.ui.custom.tableview.adapter

import android.content.Context
import com.drarato.compass.ui.custom.tableview.adapter.formatter.Formatters

class SimpleTableViewAdapter(context: Context, formatters: Formatters) :
    CompassTableAdapter(context, formatters)
