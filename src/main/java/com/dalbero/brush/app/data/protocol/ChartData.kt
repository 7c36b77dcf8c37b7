/*
 * Groups the combined bar chart data and the bar entry data into one value.
 */
package com.dalbero.brush.app.data.protocol

data class ChartData(
        val combinedBarChartData : CombinedChartData,
        val barEntryData : BarEntryData
)
