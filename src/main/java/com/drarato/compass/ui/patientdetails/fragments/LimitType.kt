/*
 * Two limit kinds, MAX and MIN.
 */
package com.drarato.compass.ui.patientdetails.fragments

public enum class LimitType { MAX, MIN }
