// Stand-in for MPAndroidChart's com.github.mikephil.charting.data entries and chart data (the data sets are Java).
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet

open class Entry(val x: Float, val y: Float) {
    /** What the app attached to the entry; null unless set. */
    var data: Any? = null

    override fun toString() = "Entry(x=$x, y=$y)"
}

/** A bar; a stacked one has its parts, from the bottom up, in yVals and their sum as y. */
class BarEntry private constructor(x: Float, y: Float, val yVals: FloatArray?) : Entry(x, y) {
    constructor(x: Float, y: Float) : this(x, y, null)
    constructor(x: Float, yVals: FloatArray) : this(x, yVals.sum(), yVals)
}

/** One spoke's value of a radar chart. */
class RadarEntry(value: Float) : Entry(0f, value) {
    val value get() = y
}

abstract class ChartData<T>(dataSets: List<T>) {
    val dataSets: MutableList<T> = ArrayList(dataSets)
    var isDrawValuesEnabled = true
        private set
    var isHighlightEnabled = true
        private set

    fun addDataSet(dataSet: T) { dataSets.add(dataSet) }

    /** Kept only: values are not drawn here. */
    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }

    /** Kept only: nothing is highlighted here. */
    fun setHighlightEnabled(enabled: Boolean) { isHighlightEnabled = enabled }
}

class BarData : ChartData<BarDataSet>(emptyList()) {
    /** In x-axis units. */
    var barWidth = 0.85f
}

class ScatterData(dataSets: List<IScatterDataSet>) : ChartData<IScatterDataSet>(dataSets)

class RadarData(dataSets: List<IRadarDataSet>) : ChartData<IRadarDataSet>(dataSets)

/** Bar and scatter data drawn in one CombinedChart. */
class CombinedData {
    var barData: BarData? = null
        private set
    var scatterData: ScatterData? = null
        private set

    fun setData(data: BarData) { barData = data }
    fun setData(data: ScatterData) { scatterData = data }
}
