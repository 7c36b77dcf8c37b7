// Stand-in for CalendarView's com.haibin.calendarview.WeekView: one week's row whose days the subclass draws.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/** As MonthView, on a single row, so the hooks take no y. */
public abstract class WeekView extends BaseView {
    public WeekView(Context context) {
        super(context);
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    void drawDay(Canvas canvas, Calendar calendar, int x, int y) {
        boolean hasScheme = calendar.hasScheme();
        boolean isSelected = mHost.isSelected(calendar);
        boolean drawScheme = hasScheme;
        if (isSelected) drawScheme &= onDrawSelected(canvas, calendar, x, hasScheme);
        if (drawScheme) onDrawScheme(canvas, calendar, x);
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }
}
