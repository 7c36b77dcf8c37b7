// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarDataSet: one polygon of a radar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarDataSet extends BaseDataSet<RadarEntry> implements IRadarDataSet {
    private int fillColor = 0xFF8CEAFF, fillAlpha = 85;
    private float lineWidth = 2.5f;
    private boolean drawFilled, drawHighlightCircle, drawHighlightIndicators = true; // the last two kept only

    public RadarDataSet(List<RadarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; }

    @Override
    public int getFillAlpha() { return fillAlpha; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    @Override
    public float getLineWidth() { return lineWidth; }

    /**
     * Stores the width as given, while MPAndroidChart clamps it to 0-10 and converts it from dp to
     * pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    @Override
    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean filled) { drawFilled = filled; }

    public boolean isDrawHighlightCircleEnabled() { return drawHighlightCircle; }

    public void setDrawHighlightCircleEnabled(boolean enabled) { drawHighlightCircle = enabled; }

    public void setDrawHighlightIndicators(boolean enabled) { drawHighlightIndicators = enabled; }
}
