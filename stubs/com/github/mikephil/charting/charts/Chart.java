package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's (v2) Chart: a plain View that keeps its data, description, legend
 * and listener, draws simple shapes, and reports a tap on an entry to the listener.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    protected String description = "Description";
    protected final Legend legend = new Legend();
    protected OnChartValueSelectedListener listener;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** The index in the data set of the entry drawn at (x, y), or -1. */
    protected abstract int entryIndexAt(float x, float y);

    protected abstract void drawData(Canvas canvas);

    /** The text written for an entry: through the data's formatter when it has one. */
    protected String valueText(float value, Entry entry) {
        return data.getValueFormatter() == null ? String.valueOf(value)
                : data.getValueFormatter().getFormattedValue(value, entry, 0, viewPortHandler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewPortHandler.getContentRect().set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        paint.setTextSize(24f);
        paint.setColor(Color.DKGRAY);
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            canvas.drawText("No chart data available.", 10, getHeight() / 2f, paint);
            return;
        }
        // The legend is kept but never drawn here, whereas MPAndroidChart draws it when it is
        // enabled.
        drawData(canvas);
        if (description != null && description.length() > 0) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(24f);
            canvas.drawText(description, 10, getHeight() - 10, paint);
        }
    }

    /**
     * Only ACTION_UP is handled, and nothing is highlighted on the chart. MPAndroidChart also
     * marks the tapped entry.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && data != null) {
            int index = entryIndexAt(event.getX(), event.getY());
            if (index < 0) {
                listener.onNothingSelected();
            } else {
                Entry entry = data.getDataSet().getEntries().get(index);
                listener.onValueSelected(entry, 0, new Highlight(entry.getXIndex(), 0));
            }
        }
        return true;
    }
}
