// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.ScatterDataSet: points drawn as shapes.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends BaseDataSet<Entry> implements IScatterDataSet {
    /**
     * Defaults to a circle here, whereas MPAndroidChart's default shape is a square.
     */
    private ScatterChart.ScatterShape scatterShape = ScatterChart.ScatterShape.CIRCLE;
    private float scatterShapeSize = 15f;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public ScatterChart.ScatterShape getScatterShape() { return scatterShape; }

    public void setScatterShape(ScatterChart.ScatterShape shape) { scatterShape = shape; }

    @Override
    public float getScatterShapeSize() { return scatterShapeSize; }

    public void setScatterShapeSize(float size) { scatterShapeSize = size; }
}
