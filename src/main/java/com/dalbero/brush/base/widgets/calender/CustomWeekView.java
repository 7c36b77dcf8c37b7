/*
 * Draws each day cell of a one-row week strip for the haibin CalendarView library, following the
 * month cell's rules but with no vertical row offset. The filled circle behind the number is
 * chosen in this order: selected, today, scheme "0" or "1", scheme "5" in grey, otherwise none.
 * Dots for schemes "1" to "3" are drawn afterwards. Unlike the month cell, there is no
 * current-month test, so days from a neighbouring month in the week also get circles and dots.
 */
package com.dalbero.brush.base.widgets.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import com.dalbero.brush.base.R;
import com.dalbero.brush.base.common.BaseApplication;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

import timber.log.Timber;

public class CustomWeekView extends WeekView {

    private Paint mPointPaint = new Paint();
    /**
     * The grey circle and bold grey text paints are used only for days whose scheme is "5".
     */
    private Paint mGreyCirclePaint = new Paint();
    private Paint mGreyTextPaint = new Paint();
    private int dotColor = 0xFF2EBFDE; // 蓝色
    private int greyCircleColor = 0xFFE0E0E0;
    private int greyTextColor = 0xFFBDBDBD;
    /**
     * Background circle radius, set in onPreviewHook; it stays zero until that hook has run.
     */
    private float mRadius;
    private int mPaddingX;
    /**
     * mPaddingY is 1 dp here, half a dp less than in the month cell, so the dots sit closer to the
     * bottom edge.
     */
    private int mPaddingY;
    private int mPointRadius;
    private Typeface typeface;

    public CustomWeekView(Context context) {
        super(context);
        // Resources.getFont needs API 26, so on older devices the four text paints keep their
        // default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = BaseApplication.context.getResources().getFont(R.font.sf_pro_text_regular);
            mSelectTextPaint.setTypeface(typeface);
            mCurDayTextPaint.setTypeface(typeface);
            mCurMonthTextPaint.setTypeface(typeface);
            mOtherMonthTextPaint.setTypeface(typeface);
        }

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(dotColor);

        mGreyCirclePaint.setAntiAlias(true);
        mGreyCirclePaint.setStyle(Paint.Style.FILL);
        mGreyCirclePaint.setTextAlign(Paint.Align.CENTER);
        mGreyCirclePaint.setColor(greyCircleColor);

        mGreyTextPaint.setAntiAlias(true);
        mGreyTextPaint.setStyle(Paint.Style.FILL);
        mGreyTextPaint.setTextAlign(Paint.Align.CENTER);
        mGreyTextPaint.setColor(greyTextColor);
        mGreyTextPaint.setFakeBoldText(true);
        mGreyTextPaint.setTextSize(dipToPx(context, 14));

        mPaddingX = dipToPx(getContext(), 3);
        mPaddingY = dipToPx(getContext(), 1);
        mPointRadius = dipToPx(context, 2);
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPointPaint);
    }

    @Override
    protected void onPreviewHook() {
        // The smaller cell side divided by 3.2: for a 120 x 96 px cell the radius is 30 px.
        mRadius = (float) (Math.min(mItemWidth, mItemHeight) / 3.2);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Returning false here and leaving onDrawScheme empty keeps all painting in onDrawText.
        return false;
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // All cells share one row, so the baseline and the circle centre use no y offset; the
        // centre sits 10 raw pixels below the row's middle.
        final float mTextBaseLine = this.mTextBaseLine;
        final int cx = x + mItemWidth / 2;
        final int cy = mItemHeight / 2 + 10;
        if (isSelected) {
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine,
                    mSelectTextPaint);
        } else if (calendar.isCurrentDay()) {
            // Today's circle is filled with mCurDayLunarTextPaint; the ternary below always
            // resolves to mCurDayTextPaint.
            canvas.drawCircle(cx, cy, mRadius, mCurDayLunarTextPaint);
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        } else if ("0".equals(calendar.getScheme()) || "1".equals(calendar.getScheme())) {
            // Neither selected nor today: scheme "1" gets this circle and also one dot below.
            canvas.drawCircle(cx, cy, mRadius, mSchemeTextPaint);
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine,
                    mCurDayTextPaint);
        } else if ("5".equals(calendar.getScheme())) {
            canvas.drawCircle(cx, cy, mRadius, mGreyCirclePaint);
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine, mGreyTextPaint);
        } else {
            // Today was handled above, so this ternary picks only mCurMonthTextPaint or
            // mOtherMonthTextPaint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx,
                    mTextBaseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
        // Dots follow whichever branch drew the number, including for days outside the current
        // month.
        drawDotsIfNeeded(canvas, calendar, x);
    }

    // dp转换成px
    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 2.75 gives
        // 2.75 + 0.5 = 3.25, which truncates to 3 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据是否有点和有多少个点来绘制不同的点
     *
     * @param canvas   画布
     * @param calendar 日历信息
     * @param x        x坐标,用于计算出中心坐标
     */
    private void drawDotsIfNeeded(Canvas canvas, Calendar calendar, int x) {
        String colorString = calendar.getScheme();
        if (colorString != null) {
            Timber.d("Draw dots: " + colorString);
            // Only "1", "2" and "3" draw dots; a null scheme, "0", "5" or any other string draws
            // none.
            switch (colorString) {
                case "1":
                    drawOneDot(canvas, calendar, x);
                    break;
                case "2":
                    drawTwoDots(canvas, calendar, x);
                    break;
                case "3":
                    drawThreeDots(canvas, calendar, x);
                    break;
            }
        }
    }

    /**
     * 绘制一个日期下方的点
     *
     * @param canvas   画布
     * @param calendar 日历信息
     * @param x        x坐标,用于计算出中心坐标
     */
    private void drawOneDot(Canvas canvas, Calendar calendar, int x) {
        // The dot's y is the row height minus mPaddingY, just above the bottom edge.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - mPaddingY,
                mPointRadius, mPointPaint);
    }

    /**
     * 绘制两个日期下方的点
     *
     * @param canvas   画布
     * @param calendar 日历信息
     * @param x        x坐标,用于计算出中心坐标
     */
    private void drawTwoDots(Canvas canvas, Calendar calendar, int x) {
        // The pair sits 1.5 x mPaddingX either side of centre: with mPaddingX = 9 px the dots are
        // 27 px apart.
        canvas.drawCircle(x + mItemWidth / 2 + 1.5F * mPaddingX, mItemHeight - mPaddingY,
                mPointRadius, mPointPaint);
        canvas.drawCircle(x + mItemWidth / 2 - 1.5F * mPaddingX, mItemHeight - mPaddingY,
                mPointRadius, mPointPaint);
    }

    /**
     * 绘制三个日期下方的点
     *
     * @param canvas   画布
     * @param calendar 日历信息
     * @param x        x坐标,用于计算出中心坐标
     */
    private void drawThreeDots(Canvas canvas, Calendar calendar, int x) {
        // The middle dot plus two more at 2 x mPaddingX either side; with mPaddingX = 9 px they
        // sit 18 px out.
        drawOneDot(canvas, calendar, x);
        canvas.drawCircle(x + mItemWidth / 2 + 2 * mPaddingX, mItemHeight - mPaddingY, mPointRadius, mPointPaint);
        canvas.drawCircle(x + mItemWidth / 2 - 2 * mPaddingX, mItemHeight - mPaddingY, mPointRadius, mPointPaint);
    }

}
