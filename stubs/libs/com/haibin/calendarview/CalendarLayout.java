// Stand-in for CalendarView's com.haibin.calendarview.CalendarLayout: holds a CalendarView, shrinks it to one week or expands it.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/** A vertical LinearLayout whose first CalendarView child an up swipe on it shrinks, a down swipe expands. */
public class CalendarLayout extends LinearLayout {
    private final int touchSlop;
    private float downX, downY;
    private boolean onCalendar;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void shrink() { setWeekMode(true); }

    public void expand() { setWeekMode(false); }

    private void setWeekMode(boolean week) {
        CalendarView calendar = calendar();
        if (calendar != null) calendar.setWeekMode(week);
    }

    private CalendarView calendar() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) return (CalendarView) child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        CalendarView calendar = calendar();
        if (calendar == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            onCalendar = downY >= calendar.getTop() && downY < calendar.getBottom();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && onCalendar) {
            float dx = event.getX() - downX, dy = event.getY() - downY;
            // The mode switches at once when the swipe passes the touch slop, while the library's
            // CalendarLayout drags the calendar with the finger and animates the change, as its
            // shrink() and expand() also do.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                onCalendar = false;
                calendar.setWeekMode(dy < 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
