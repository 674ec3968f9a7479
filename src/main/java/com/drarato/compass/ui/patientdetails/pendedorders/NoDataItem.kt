/*
 * Empty marker type that is bound to the no-data placeholder row.
 */
package com.drarato.compass.ui.patientdetails.pendedorders

class NoDataItem
