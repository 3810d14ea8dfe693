/*
 * Stand-in for MPAndroidChart (not served here): the horizontal axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
