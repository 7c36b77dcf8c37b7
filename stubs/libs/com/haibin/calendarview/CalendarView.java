// Stand-in for CalendarView (com.haibin.calendarview.CalendarView): a month grid (or one week) with scheme days and selection.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts on today's month (today selected), weeks from Sunday. Layout attributes, read by name (declare them as
 * strings): month_view (required) and week_view (optional; without it the view never shrinks) name the
 * MonthView/MultiMonthView and WeekView classes, with a (Context) constructor, that draw the days;
 * select_mode="multi_mode" makes a tap toggle a day in the multi-selection. A swipe shows another month, or
 * week once a CalendarLayout has shrunk the view.
 */
public class CalendarView extends FrameLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnCalendarSelectListener {
        /** Not called here: there is no range. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        /** True keeps a tapped day from being selected; it goes to onCalendarInterceptClick instead. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    final int itemHeight;
    private final boolean multiMode;
    private final BaseView monthView, weekView;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private final List<Calendar> multiSelected = new ArrayList<>();
    private Calendar selected;
    private int year, month; // the month shown, 1-12
    private java.util.Calendar weekStart; // the week shown, when weekMode
    private boolean weekMode;
    private OnMonthChangeListener monthChangeListener;
    private OnViewChangeListener viewChangeListener;
    private OnCalendarSelectListener selectListener;
    private OnCalendarInterceptListener interceptListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String monthClass = null, weekClass = null;
        boolean multi = false;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i), value = attrs.getAttributeValue(i);
            if ("month_view".equals(name)) monthClass = value;
            else if ("week_view".equals(name)) weekClass = value;
            else if ("select_mode".equals(name)) multi = "multi_mode".equals(value);
        }
        multiMode = multi;
        itemHeight = Math.round(56 * context.getResources().getDisplayMetrics().density);
        monthView = create(context, monthClass);
        weekView = weekClass == null ? null : create(context, weekClass);
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
        if (!multiMode) selected = Calendar.of(today, year, month, today);
        refresh();
    }

    private BaseView create(Context context, String className) {
        try {
            BaseView view = (BaseView) Class.forName(String.valueOf(className), true, context.getClassLoader())
                    .getConstructor(Context.class).newInstance(context);
            view.mHost = this;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return view;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("CalendarView cannot create its day view " + className, e);
        }
    }

    public int getCurYear() { return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR); }

    public int getCurMonth() { return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1; }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { monthChangeListener = listener; }

    public void setOnViewChangeListener(OnViewChangeListener listener) { viewChangeListener = listener; }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { selectListener = listener; }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) { interceptListener = listener; }

    /** Days to mark, keyed by Calendar.toString(); replaces the former ones. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) schemes.putAll(schemeDates);
        refresh();
    }

    public void clearSchemeDate() { setSchemeDate(null); }

    /** The multi-selected days, in the order they were selected. */
    public List<Calendar> getMultiSelectCalendars() { return new ArrayList<>(multiSelected); }

    public void putMultiSelect(Calendar... calendars) {
        for (Calendar calendar : calendars) {
            if (!multiSelected.contains(calendar)) multiSelected.add(shift(calendar, 0));
        }
        refresh();
    }

    /** A new Calendar (without scheme) the given number of days from the given one. */
    static Calendar shift(Calendar calendar, int days) {
        java.util.Calendar date = calendar.toDate();
        date.add(java.util.Calendar.DAY_OF_MONTH, days);
        return Calendar.of(date, 0, 0, date);
    }

    boolean isSelected(Calendar calendar) {
        return multiMode ? multiSelected.contains(calendar) : calendar.equals(selected);
    }

    void onDayClick(Calendar calendar) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
        } else if (multiMode) {
            if (!multiSelected.remove(calendar)) multiSelected.add(shift(calendar, 0));
            refresh();
        } else {
            selected = calendar;
            if (!weekMode) showMonth(calendar.getYear(), calendar.getMonth());
            refresh();
            if (selectListener != null) selectListener.onCalendarSelect(calendar, true);
        }
    }

    /** Shows the next (1) or previous (-1) month, or week in week mode. */
    void page(int direction) {
        if (weekMode) {
            weekStart.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
            java.util.Calendar day = (java.util.Calendar) weekStart.clone();
            if (direction > 0) day.add(java.util.Calendar.DAY_OF_MONTH, 6);
            showMonth(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1);
        } else {
            int index = year * 12 + month - 1 + direction;
            showMonth(index / 12, index % 12 + 1);
        }
        refresh();
    }

    private void showMonth(int newYear, int newMonth) {
        if (newYear == year && newMonth == month) return;
        year = newYear;
        month = newMonth;
        if (monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    /** From CalendarLayout: one week (the selected day's when shown, else the month's first) or the month. */
    void setWeekMode(boolean week) {
        if (week == weekMode || weekView == null) return;
        weekMode = week;
        if (week) {
            boolean shown = selected != null && selected.getYear() == year && selected.getMonth() == month;
            weekStart = shown ? selected.toDate() : java.util.Calendar.getInstance();
            if (!shown) {
                weekStart.clear();
                weekStart.set(year, month - 1, 1);
            }
            weekStart.add(java.util.Calendar.DAY_OF_MONTH, 1 - weekStart.get(java.util.Calendar.DAY_OF_WEEK));
        }
        refresh();
        if (viewChangeListener != null) viewChangeListener.onViewChange(!week);
    }

    private void refresh() {
        java.util.Calendar today = java.util.Calendar.getInstance(), day;
        int count = 7;
        if (weekMode) {
            day = (java.util.Calendar) weekStart.clone();
        } else {
            day = java.util.Calendar.getInstance();
            day.clear();
            day.set(year, month - 1, 1);
            int lead = day.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            count = (lead + day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
            day.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        }
        List<Calendar> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++, day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            Calendar calendar = Calendar.of(day, year, month, today);
            Calendar scheme = schemes.get(calendar.toString());
            if (scheme != null) calendar.setScheme(scheme.getScheme());
            items.add(calendar);
        }
        BaseView shown = weekMode ? weekView : monthView;
        shown.mItems = items;
        monthView.setVisibility(weekMode ? View.GONE : View.VISIBLE);
        if (weekView != null) weekView.setVisibility(weekMode ? View.VISIBLE : View.GONE);
        shown.requestLayout();
        shown.invalidate();
    }
}
