/*
 * Marker item that stands for a patient with no social history entries.
 */
package com.drarato.compass.ui.patientdetails.model

class EmptySocialHistoryItem
