/*
 * Mutable holder for a day start time, day and night durations and two lists of Int. The durations
 * default to zero and the lists start empty.
 */
package com.dalbero.brush.app.data.protocol

import org.joda.time.DateTime

data class BrushBarChartData (var dayStartTime : DateTime,
                              var dayDuration : Long = 0L,
                              var nightDuration : Long = 0L,
                              var dayList : MutableList<Int> = ArrayList(),
                              var nightList : MutableList<Int> = ArrayList()
)
