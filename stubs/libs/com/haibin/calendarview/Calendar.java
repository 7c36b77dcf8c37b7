// Stand-in for CalendarView's com.haibin.calendarview.Calendar: one day, with its scheme (a mark drawn on it).
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.Locale;

/** A day; month is 1-12. Two days are equal when year, month and day are; toString() is the scheme map's key. */
public class Calendar implements Serializable {
    private int year, month, day;
    private String scheme;
    private boolean currentMonth, currentDay;

    public int getYear() { return year; }

    public void setYear(int year) { this.year = year; }

    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    public String getScheme() { return scheme; }

    public void setScheme(String scheme) { this.scheme = scheme; }

    /** Whether the day belongs to the month the view shows. */
    public boolean isCurrentMonth() { return currentMonth; }

    /** Whether the day is today. */
    public boolean isCurrentDay() { return currentDay; }

    boolean hasScheme() { return scheme != null && !scheme.isEmpty(); }

    static Calendar of(java.util.Calendar date, int shownYear, int shownMonth, java.util.Calendar today) {
        Calendar day = new Calendar();
        day.year = date.get(java.util.Calendar.YEAR);
        day.month = date.get(java.util.Calendar.MONTH) + 1;
        day.day = date.get(java.util.Calendar.DAY_OF_MONTH);
        day.currentMonth = day.year == shownYear && day.month == shownMonth;
        day.currentDay = day.year == today.get(java.util.Calendar.YEAR)
                && day.month == today.get(java.util.Calendar.MONTH) + 1
                && day.day == today.get(java.util.Calendar.DAY_OF_MONTH);
        return day;
    }

    java.util.Calendar toDate() {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) return false;
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() { return (year * 100 + month) * 100 + day; }

    @Override
    public String toString() { return String.format(Locale.US, "%04d%02d%02d", year, month, day); }
}
