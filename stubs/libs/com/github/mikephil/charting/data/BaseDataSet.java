// Stand-in for MPAndroidChart's data-set base (com.github.mikephil.charting.data): entries, label, colors.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private List<Integer> colors = Collections.singletonList(0xFF8CEAFF);
    private boolean drawValues = true;

    public BaseDataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<T> getEntries() { return entries; }

    public int getEntryCount() { return entries.size(); }

    public T getEntryForIndex(int index) { return entries.get(index); }

    public int getEntryIndex(T entry) { return entries.indexOf(entry); }

    public int getColor() { return colors.get(0); }

    /** The color of the index-th entry (or stack part); the colors repeat. */
    public int getColor(int index) { return colors.get(index % colors.size()); }

    public void setColor(int color) { colors = Collections.singletonList(color); }

    /** The color with its alpha replaced (0-255). */
    public void setColor(int color, int alpha) { setColor((alpha << 24) | (color & 0xFFFFFF)); }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) this.colors = new ArrayList<>(colors);
    }

    /** Kept only: values are not drawn here. */
    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + label + ", " + entries + ")"; }
}
