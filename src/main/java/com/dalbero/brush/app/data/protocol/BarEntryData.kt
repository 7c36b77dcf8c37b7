/*
 * Pairs chart BarData with an empty flag and the largest Y value.
 */
package com.dalbero.brush.app.data.protocol

import com.github.mikephil.charting.data.BarData

data class BarEntryData (
        val isEmpty: Boolean,
        val barData: BarData,
        val maxY: Int
)
