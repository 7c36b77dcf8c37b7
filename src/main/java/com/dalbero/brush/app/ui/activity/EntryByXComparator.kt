/*
 * Orders chart Entry objects by their x value, smallest first, through compareValues.
 */
package com.dalbero.brush.app.ui.activity

import com.github.mikephil.charting.data.Entry
import kotlin.comparisons.compareValues

class EntryByXComparator : Comparator<Entry> {
  override fun compare(a: Entry, b: Entry): Int = compareValues(a.x, b.x)
}
