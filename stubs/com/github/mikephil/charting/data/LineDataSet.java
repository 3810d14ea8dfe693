/*
 * Stand-in for MPAndroidChart (not served here): one labelled, coloured line.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.BLUE;
    private boolean mDrawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        // Copies the list. MPAndroidChart keeps the caller's list and treats null as empty,
        // whereas null throws here.
        mEntries = new ArrayList<>(entries);
        mLabel = label;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDrawCircles(boolean drawCircles) {
        mDrawCircles = drawCircles;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }
}
