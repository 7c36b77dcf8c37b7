// Stand-in for MPAndroidChart's com.github.mikephil.charting.components: description, legend and axes (only the ranges act).
package com.github.mikephil.charting.components

abstract class ComponentBase {
    var isEnabled = true
}

/** Not drawn here. */
class Description : ComponentBase()

/** Not drawn here. */
class Legend : ComponentBase()

/** The range is the data's own until axisMinimum or axisMaximum is set. No labels or grid lines are drawn here. */
abstract class AxisBase : ComponentBase() {
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN
    var granularity = 1f
    var isDrawGridLinesEnabled = true
        private set
    var isDrawLabelsEnabled = true
        private set

    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
    fun setDrawLabels(enabled: Boolean) { isDrawLabelsEnabled = enabled }

    /** The set minimum (maximum), else the data's. */
    fun min(dataMin: Float) = if (axisMinimum.isNaN()) dataMin else axisMinimum
    fun max(dataMax: Float) = if (axisMaximum.isNaN()) dataMax else axisMaximum
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
}

class YAxis : AxisBase()
