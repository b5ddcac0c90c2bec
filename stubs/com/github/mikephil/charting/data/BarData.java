package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's (v2) BarData: bar labels and the bars. */
public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
