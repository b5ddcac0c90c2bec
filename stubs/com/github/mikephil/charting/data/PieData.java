package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's (v2) PieData: slice labels and the slices. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }
}
