package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's (v2) PieChart: one slice per entry, sized by its share of the
 * total, in the data set's colours, with an optional hole in the middle.
 */
public class PieChart extends Chart<PieData> {

    private boolean drawSliceText = true;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    private float total() {
        float total = 0;
        for (Entry e : data.getDataSet().getEntries()) {
            total += Math.abs(e.getVal());
        }
        return total;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<Entry> entries = data.getDataSet().getEntries();
        float total = total();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        RectF box = new RectF(cx - r, cy - r, cx + r, cy + r);
        // The start angle is always 270 here. MPAndroidChart's pie chart also starts there, but a
        // drag can turn it, which this stub does not support.
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = total == 0 ? 0 : Math.abs(e.getVal()) / total * 360f;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(box, angle, sweep, true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            float tx = cx + (float) Math.cos(mid) * r * 0.75f, ty = cy + (float) Math.sin(mid) * r * 0.75f;
            if (data.getValueTextSize() > 0) {
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize());
                canvas.drawText(valueText(usePercentValues && total != 0 ? Math.abs(e.getVal()) / total * 100f : e.getVal(), e), tx, ty, paint);
            }
            if (drawSliceText && e.getXIndex() < data.getXVals().size()) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(20f);
                canvas.drawText(data.getXVals().get(e.getXIndex()), tx, ty + 22, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
    }

    @Override
    protected int entryIndexAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, r = radius();
        double dist = Math.sqrt(dx * dx + dy * dy);
        float total = total();
        if (dist > r || (drawHole && dist < r * holeRadius / 100f) || total == 0) {
            return -1;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        List<Entry> entries = data.getDataSet().getEntries();
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getVal()) / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }
}
