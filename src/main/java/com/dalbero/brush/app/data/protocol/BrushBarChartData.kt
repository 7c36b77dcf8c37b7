package com.dalbero.brush.app.data.protocol

import org.joda.time.DateTime

data class BrushBarChartData (var dayStartTime : DateTime,
                              var dayDuration : Long = 0L,
                              var nightDuration : Long = 0L,
                              var dayList : List<Int> = ArrayList(),
                              var nightList : List<Int> = ArrayList()
)
