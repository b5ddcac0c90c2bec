package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's (v2) BarChart: one bar per entry in the slot of its x index,
 * scaled between the lowest and highest values (zero always included), labelled below.
 */
public class BarChart extends Chart<BarData> {

    private boolean doubleTapToZoom = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No animation here: the bars are drawn at their full height at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * The flag is only stored. Nothing reads it, and this stub has no zoom, whereas
     * MPAndroidChart's bar chart zooms in on a double tap while it is enabled.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    private int slots() {
        int slots = data.getXVals().size();
        for (BarEntry e : data.getDataSet().getEntries()) {
            slots = Math.max(slots, e.getXIndex() + 1);
        }
        return Math.max(slots, 1);
    }

    /**
     * No axes or grid lines are drawn here, unlike MPAndroidChart's bar chart, which draws both by
     * default.
     */
    @Override
    protected void drawData(Canvas canvas) {
        List<BarEntry> entries = data.getDataSet().getEntries();
        float top = 0, bottom = 0;
        for (BarEntry e : entries) {
            top = Math.max(top, e.getVal());
            bottom = Math.min(bottom, e.getVal());
        }
        float range = top - bottom == 0 ? 1 : top - bottom;
        float chartTop = 30, chartHeight = getHeight() - 90;
        float slot = getWidth() / (float) slots();
        float zeroY = chartTop + top / range * chartHeight;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float left = e.getXIndex() * slot + slot * 0.1f;
            float y = chartTop + (top - e.getVal()) / range * chartHeight;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(left, Math.min(y, zeroY), left + slot * 0.8f, Math.max(y, zeroY), paint);
            if (data.getValueTextSize() > 0) {
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize());
                canvas.drawText(valueText(e.getVal(), e), left, Math.min(y, zeroY) - 4, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(20f);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), i * slot + slot * 0.1f, chartTop + chartHeight + 24, paint);
        }
    }

    @Override
    protected int entryIndexAt(float x, float y) {
        int slot = (int) (x / (getWidth() / (float) slots()));
        List<BarEntry> entries = data.getDataSet().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getXIndex() == slot) {
                return i;
            }
        }
        return -1;
    }
}
