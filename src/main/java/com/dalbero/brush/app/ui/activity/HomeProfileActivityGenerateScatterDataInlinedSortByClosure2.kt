package com.dalbero.brush.app.ui.activity

import com.github.mikephil.charting.data.Entry
import kotlin.comparisons.compareValues

class HomeProfileActivityGenerateScatterDataInlinedSortByClosure2<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as Entry).x, (b as Entry).x)
}
