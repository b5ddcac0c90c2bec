package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** Stand-in for MPAndroidChart's (v2) DataSet: the entries of one series, its label and colours. */
public class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
