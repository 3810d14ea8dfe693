/*
 * Stand-in for MPAndroidChart (not served here): a vertical axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
