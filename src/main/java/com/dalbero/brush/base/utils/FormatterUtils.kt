/*
 * Builds Joda-Time formatters for showing dates and times. Each one pairs a fixed pattern with the
 * device's default locale and a zone taken from the JVM default TimeZone id. Every accessor,
 * including the property, creates a new formatter on each call, so a later change to the default
 * locale or zone shows up on the next call. In patterns, "hh" is the zero-padded 12-hour clock and
 * goes with the "a" AM/PM marker, "MMMM" is the full month name and "MMM" is the short one.
 */
package com.dalbero.brush.base.utils

import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object FormatterUtils {


    /**
     * The custom getter runs on every read, so this property gives a new formatter each time
     * rather than a cached one. For example, 14:05 on 3 March in an English locale formats as
     * "March 03 02:05 PM".
     */
    val dateTimeFormatterForZoneId: DateTimeFormatter
        get() = DateTimeFormat
                .forPattern("MMMM dd hh:mm a")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))

    /**
     * Gives the short month, padded day, year and 12-hour time, for example "Mar 03, 2024, 02:05
     * PM".
     */
    fun getDateFullFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("MMM dd, yyyy, hh:mm a")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    fun getMonthDayFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("MMMM dd")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    fun getMonthDayShortFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("MMM dd")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    /**
     * Gives a 12-hour time such as "09:30 AM", or "09:30 PM" for 21:30, so the marker is needed to
     * tell them apart.
     */
    fun getHourMinuteFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("hh:mm a")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    /**
     * Gives only the day of month, zero-padded to two digits, so the 3rd comes out as "03".
     */
    fun getDayFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("dd")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    fun getDayYearFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("dd, yyyy")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    fun getMonthDayYearFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("MMMM dd, yyyy")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    fun getMonthDayYearShortFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("MMM dd, yyyy")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    fun getMonthFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("MMM")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }

    /**
     * Single "H" is the 24-hour hour without padding, so 9:00 gives "9" and 21:00 gives "21".
     */
    fun getHourFormatterForZoneId(): DateTimeFormatter {
        return DateTimeFormat
                .forPattern("H")
                .withLocale(Locale.getDefault())
                .withZone(DateTimeZone.forID(TimeZone.getDefault().id))
    }
}
