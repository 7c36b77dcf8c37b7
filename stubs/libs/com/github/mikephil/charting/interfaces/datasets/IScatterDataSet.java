// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IScatterDataSet: what a scatter chart reads.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IScatterDataSet {
    List<Entry> getEntries();

    int getColor(int index);

    float getScatterShapeSize();
}
