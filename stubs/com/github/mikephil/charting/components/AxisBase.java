/*
 * Stand-in for MPAndroidChart (not served here): an axis, whose labels come from its formatter.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter mFormatter = new ValueFormatter();

    public void setValueFormatter(ValueFormatter formatter) {
        mFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mFormatter;
    }
}
