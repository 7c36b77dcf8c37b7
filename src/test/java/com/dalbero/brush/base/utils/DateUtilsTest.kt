/*
 * Tests DateUtils.getCurrentWeekIndex by fixing Joda-Time's clock and default zone, then checking
 * Sunday-started weeks counted from the epoch in local time. tearDown restores the system clock
 * and the saved default zone, so later tests see real time.
 */
package com.dalbero.brush.base.utils

import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class DateUtilsTest {

    private val zone = DateTimeZone.getDefault()

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        DateTimeZone.setDefault(zone)
    }

    private fun weekIndexAt(time: String, zoneId: String): Int {
        DateTimeZone.setDefault(DateTimeZone.forID(zoneId))
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse(time).millis)
        return DateUtils.getCurrentWeekIndex()
    }

    @Test
    fun weekIndexCountsSundayStartedWeeksFromTheEpochInLocalTime() {
        // 1970-01-01 was a Thursday, so Thursday to Saturday form week 0, the first Sunday starts
        // week 1, and the Saturday before the epoch falls in week -1.
        assertEquals(0, weekIndexAt("1970-01-03T12:00Z", "UTC"))
        assertEquals(1, weekIndexAt("1970-01-04T00:00Z", "UTC"))
        assertEquals(-1, weekIndexAt("1969-12-27T12:00Z", "UTC"))
        // Worked check: 2024-03-03 is 19782 days after Sunday 1970-01-04, which is exactly 2826
        // weeks, so that Sunday starts week 2827.
        assertEquals(2826, weekIndexAt("2024-03-02T23:59Z", "UTC"))
        assertEquals(2827, weekIndexAt("2024-03-03T00:00Z", "UTC"))
        // Sunday 02:00 UTC is still Saturday evening in New York, and already Sunday in Shanghai
        assertEquals(2826, weekIndexAt("2024-03-03T02:00Z", "America/New_York"))
        assertEquals(2827, weekIndexAt("2024-03-02T20:00Z", "Asia/Shanghai"))
    }
}
