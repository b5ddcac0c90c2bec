/*
 * Formats chart values and y-axis labels as grouped two-decimal numbers followed by " %", sharing
 * one DecimalFormat across both chart-library formatter methods.
 */
package com.ixrelor.mconnectuk.epassbook;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class AmountFormatter implements ValueFormatter,YAxisValueFormatter {

    protected DecimalFormat format;

    public AmountFormatter() {
        // DecimalFormat uses only the spacing after the last separator, so digits group in threes;
        // for example, 1234567.5 becomes "1,234,567.50 %".
        format = new DecimalFormat("##,##,##,##0.00");
    }

    @Override
    public String getFormattedValue(float value, YAxis axis) {

        return format.format(value) + " %";
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {

        return format.format(value) + " %";

    }

}
