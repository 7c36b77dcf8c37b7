/*
 * Colours each bar of an MPAndroidChart bar data set by the type stored in its entry's data.
 */
package com.dalbero.brush.base.widgets

import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.BrushActivityTimeType
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class BrushActivityBarChartSet(yVals: MutableList<BarEntry>, label: String) :
    BarDataSet(yVals, label) {
    override fun getEntryIndex(e: BarEntry): Int {
        // Uses x truncated to Int as the index, so an entry at x = 3.0 reports index 3.
        return e.x.toInt()
    }

    override fun getColor(index: Int): Int {
        // Data that is null or matches no BrushActivityTimeType ordinal falls through to
        // transparent.
        if (getEntryForIndex(index).data == BrushActivityTimeType.GREEN.ordinal) {
            return BaseApplication.context.resources.getColor(R.color.topaz_green)
        } else if (getEntryForIndex(index).data == BrushActivityTimeType.RED.ordinal) {
            return BaseApplication.context.resources.getColor(R.color.rosy_pink)
        } else if (getEntryForIndex(index).data == BrushActivityTimeType.GREY.ordinal) {
            return BaseApplication.context.resources.getColor(R.color.grey_C4_70)

        } else {
            return BaseApplication.context.resources.getColor(R.color.transparent)
        }
    }
}
