// Stand-in for CalendarView's day-grid base (com.haibin.calendarview): paints, sizes and touch shared by MonthView and WeekView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/** Days, seven a row, set by the CalendarView; a tap selects a day, a sideways swipe pages. */
public abstract class BaseView extends View {
    /**
     * Colours and the 15sp text size are fixed here, while the library takes them from the
     * CalendarView's layout attributes.
     */
    protected Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFCCCCCC);
    protected Paint mCurDayTextPaint = textPaint(0xFF2EBFDE);
    protected Paint mCurDayLunarTextPaint = textPaint(0xFFE3F6FA);
    protected Paint mSelectTextPaint = textPaint(0xFFFFFFFF);
    protected Paint mSelectedPaint = textPaint(0xFF2EBFDE);
    protected Paint mSchemeTextPaint = textPaint(0xFFEEEEEE);
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline of a day's text, from the top of its cell. */
    protected float mTextBaseLine;

    CalendarView mHost;
    List<Calendar> mItems = new ArrayList<>();
    private final int touchSlop;
    private float downX, downY;

    public BaseView(Context context) {
        super(context);
        float textSize = 15 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint paint : new Paint[] {mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint,
                mCurDayLunarTextPaint, mSelectTextPaint, mSelectedPaint, mSchemeTextPaint}) {
            paint.setTextSize(textSize);
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        return paint;
    }

    /** Called before each drawing, once mItemWidth and mItemHeight are known. */
    protected void onPreviewHook() {
    }

    /** Draws one day whose cell's top left corner is (x, y). */
    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHost.itemHeight * ((mItems.size() + 6) / 7));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) return;
        mItemWidth = getWidth() / 7;
        mItemHeight = mHost.itemHeight;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            drawDay(canvas, mItems.get(i), (i % 7) * mItemWidth, (i / 7) * mItemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // The day view pages itself on a swipe here, while in the library a ViewPager
                    // holding the month views does the paging.
                    mHost.page(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop && mItemWidth > 0) {
                    int column = Math.min(6, (int) (event.getX() / mItemWidth));
                    int index = (int) (event.getY() / mHost.itemHeight) * 7 + column;
                    if (index >= 0 && index < mItems.size()) {
                        performClick();
                        mHost.onDayClick(mItems.get(index));
                    }
                }
                return true;
        }
        return true;
    }
}
