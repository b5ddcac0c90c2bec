package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's (v2) Legend: whether it is shown and where. */
public class Legend {

    /**
     * Only one position exists here, unlike MPAndroidChart's enum, which offers many.
     */
    public enum LegendPosition { BELOW_CHART_CENTER }

    private boolean enabled = true;
    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }
}
