/*
 * Stand-in for MPAndroidChart (not served here): the lines a chart draws.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    // Nothing is highlighted here: the stand-in chart does not take touches.
    public void setHighlightEnabled(boolean enabled) {
    }
}
