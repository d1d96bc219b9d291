// Stand-in for MPAndroidChart's XAxis: settings are accepted; labels are always drawn under (or beside) the bars.
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
