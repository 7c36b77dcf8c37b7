/*
 * Binds a weekday label to an optional start time and a count that starts at zero.
 */
package com.dalbero.brush.app.data.protocol

import org.joda.time.DateTime

data class BrushCombinedBarChartData (var brushBarDataDay : BrushBarDataDay,
                                      var dayStartTime : DateTime? = null,
                                      var count : Int = 0
)
