/*
 * Holds the date text for the social history last-updated entry.
 */
package com.drarato.compass.ui.patientdetails.model

class SocialLastUpdatedItem(val dateValue: String)
