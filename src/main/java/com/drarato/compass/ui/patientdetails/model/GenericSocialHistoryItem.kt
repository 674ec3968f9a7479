package com.drarato.compass.ui.patientdetails.model

/**
 * One social history row: the category label and the value received for it.
 */
class GenericSocialHistoryItem(val category: String, val description: String)
