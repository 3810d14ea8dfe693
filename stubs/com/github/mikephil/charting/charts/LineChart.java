/*
 * Stand-in for MPAndroidChart's LineChart (not served here). It draws each data set as a coloured
 * line over its entries' x values, the left axis from 0 to the highest value, x labels from the
 * x axis formatter, a legend and the description. Touch and scaling are not supported.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private static final int MAX_X_LABELS = 6;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * The right axis is only handed out here and never drawn. MPAndroidChart draws the right axis
     * unless it is disabled.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    /**
     * Ignored in this stub, which takes no touches. In MPAndroidChart this turns touch interaction
     * on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Also ignored here. In MPAndroidChart this allows or blocks pinch and drag scaling of the
     * chart.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Draws its own simple layout. MPAndroidChart's renderers, axis ranges and styling options are
     * not reproduced, so the picture differs from the real chart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 1;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float text = mPaint.getTextSize();
        float left = mPaint.measureText(String.valueOf((int) maxY)) + text;
        float top = text * 2;
        float right = getWidth() - text;
        float bottom = getHeight() - text * 3;
        float spanX = Math.max(1, maxX - minX);

        mPaint.setStrokeWidth(1);
        mPaint.setColor(mAxisLeft.getTextColor());
        canvas.drawLine(left, top, left, bottom, mPaint);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        if (mAxisLeft.isEnabled()) {
            for (int i = 0; i <= 2; i++) {
                int value = Math.round(maxY * i / 2);
                canvas.drawText(String.valueOf(value), text / 4, bottom - (bottom - top) * value / maxY + text / 3, mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            int step = Math.max(1, (int) Math.ceil((spanX + 1) / MAX_X_LABELS));
            for (float x = minX; x <= maxX; x += step) {
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x),
                        left + (right - left) * (x - minX) / spanX - text, bottom + text * 1.2f, mPaint);
            }
        }

        mPaint.setStrokeWidth(3);
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                float px = left + (right - left) * (e.getX() - minX) / spanX;
                float py = bottom - (bottom - top) * e.getY() / maxY;
                if (previous != null) {
                    canvas.drawLine(left + (right - left) * (previous.getX() - minX) / spanX,
                            bottom - (bottom - top) * previous.getY() / maxY, px, py, mPaint);
                }
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(px, py, 4, mPaint);
                previous = e;
            }
        }

        if (mLegend.isEnabled()) {
            float x = left;
            for (LineDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, top - text * 1.5f, x + text * 0.8f, top - text * 0.7f, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), x + text, top - text * 0.7f, mPaint);
                x += text * 1.5f + mPaint.measureText(set.getLabel());
            }
        }
        if (mDescription.isEnabled()) {
            mPaint.setColor(mDescription.getTextColor());
            canvas.drawText(mDescription.getText(), right - mPaint.measureText(mDescription.getText()), getHeight() - text / 2, mPaint);
        }
    }
}
