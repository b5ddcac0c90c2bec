package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's (v2) PieDataSet: one slice per entry. */
public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
