// Stand-in for MPAndroidChart's Legend: settings are accepted and not drawn (the app draws its own legend rows).
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend {

    public enum LegendPosition { BELOW_CHART_CENTER, RIGHT_OF_CHART }

    public enum LegendForm { SQUARE }

    public void setEnabled(boolean enabled) {
    }

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setTextSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setCustom(List<Integer> colors, List<String> labels) {
    }
}
