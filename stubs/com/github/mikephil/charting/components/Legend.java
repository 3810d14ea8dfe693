/*
 * Stand-in for MPAndroidChart (not served here): the legend, one coloured label per data set.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
