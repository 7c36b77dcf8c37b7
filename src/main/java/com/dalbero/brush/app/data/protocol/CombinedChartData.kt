/*
 * Pairs MPAndroidChart scatter and bar data with an integer maxTimer, all read-only.
 */
package com.dalbero.brush.app.data.protocol

import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ScatterData

data class CombinedChartData(
    val scatterData: ScatterData,
    val barData: BarData,
    val maxTimer: Int
)
