package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's (v2) YAxis, the axis handed to a YAxisValueFormatter. */
public class YAxis {
}
