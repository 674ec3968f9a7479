// Stand-in for MPAndroidChart 3.0 (not served): the legend, which the app only switches off and
// this stand-in never draws.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
