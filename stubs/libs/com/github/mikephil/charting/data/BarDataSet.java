// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet: bars of one color scheme.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends BaseDataSet<BarEntry> {
    private int highLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public int getHighLightAlpha() { return highLightAlpha; }

    public void setHighLightAlpha(int alpha) { highLightAlpha = alpha; }
}
