package com.github.mikephil.charting.data.model;

/**
 * The app's own data attached to each EDW chart bar, parsed with Gson from the bar's chart data.
 */
public class BarGraphDataEDW {
}
