// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, jitpack only, not served):
// the legend, which this chart draws as the data set labels when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
