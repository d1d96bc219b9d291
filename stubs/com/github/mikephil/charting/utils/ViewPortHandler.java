// Stand-in for MPAndroidChart's ViewPortHandler: only passed to value formatters; holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
