package com.dalbero.brush.base.utils

import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.BaseApplication
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Weeks as the server counts them: week 0 runs from Sunday 1969-12-28 to Saturday 1970-01-03, local time.
 */
object DateUtils {

    private val EPOCH = LocalDate(1970, 1, 1)

    /**
     * Days from the epoch's Sunday (four days before 1970-01-01, a Thursday) to the week's Sunday.
     */
    private const val EPOCH_WEEK_START_OFFSET = 4

    fun getCurrentWeekIndex(): Int =
        Math.floorDiv(Days.daysBetween(EPOCH, LocalDate.now()).days + EPOCH_WEEK_START_OFFSET, 7)

    /**
     * "This week", "Last week", else the week's dates, for the week weekOffset weeks from now (0 or less).
     */
    fun getTimeTitleString(weekOffset: Int): String {
        val context = BaseApplication.context
        return when (weekOffset) {
            0 -> context.getString(R.string.this_week)
            -1 -> context.getString(R.string.last_week)
            else -> getWeekRange(getCurrentWeekIndex() + weekOffset, "MMM dd")
        }
    }

    /**
     * The current week's dates, e.g. " (3/3 - 3/9)", to follow "This week".
     */
    fun getTimeTitleShortString(): String = " (${getWeekRange(getCurrentWeekIndex(), "M/d")})"

    private fun getWeekRange(weekIndex: Int, pattern: String): String {
        val start = EPOCH.plusDays(weekIndex * 7 - EPOCH_WEEK_START_OFFSET)
        return "${start.toString(pattern)} - ${start.plusDays(6).toString(pattern)}"
    }
}
