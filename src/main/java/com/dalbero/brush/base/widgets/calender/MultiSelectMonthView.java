/*
 * Draws each day cell of a multi-select month grid from the calendar library. The constructor
 * prepares the paints and the dp-based sizes, and onPreviewHook works out the circle radius from
 * the cell size. onDrawText does all the per-day painting. Selected days and days whose scheme is
 * "0" get a filled grey circle with a bold grey number; other days show a plain number, coloured
 * by whether they fall in the shown month. The selection and scheme hooks draw nothing, so every
 * visible mark comes from onDrawText.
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
import com.haibin.calendarview.MultiMonthView;

public class MultiSelectMonthView extends MultiMonthView {
    private Paint mPointPaint = new Paint();
    private Paint mGreyCirclePaint = new Paint();
    private Paint mGreyTextPaint = new Paint();
    private int dotColor = 0xff2ebfde;
    private int greyCircleColor = 0xffe0e0e0;
    private int greyTextColor = 0xffbdbdbd;
    /**
     * Circle radius in pixels, set by onPreviewHook; it stays zero until that hook runs.
     */
    private float mRadius;
    private Typeface typeface;
    private int mPaddingX;
    private int mPaddingY;
    private int mPointRadius;


    public MultiSelectMonthView(Context context) {
        super(context);

        // Resources.getFont exists only from API 26, so on older devices the four text paints keep
        // the typeface they already had. The grey text paint is not given this typeface on any
        // version.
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
        // Converted from dp so the bold grey numbers scale with screen density; for example, 16dp
        // at density 2.0 gives 32 px.
        mGreyTextPaint.setTextSize(dipToPx(context, 16f));

        mPaddingX = dipToPx(getContext(), 3);
        mPaddingY = dipToPx(getContext(), 1);
        mPointRadius = dipToPx(context, 2);

        // Renders this view through a software layer, with mPointPaint as the layer's paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPointPaint);
    }


    @Override
    protected void onPreviewHook() {
        // Takes the smaller of the two int cell sizes and divides it by 2.8. For example, a 56 x
        // 50 px cell gives 50 / 2.8 ≈ 17.9 px, so the circle's diameter of about 35.7 px fits
        // inside the shorter side.
        mRadius = (float) (Math.min(mItemWidth, mItemHeight) / 2.8);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        // Draws nothing and returns false, leaving the selected look entirely to onDrawText.
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // Shadows the field: the stored baseline is shifted by the cell's y so the text lands in
        // this cell's row.
        final float mTextBaseLine = this.mTextBaseLine + y;

        int cx = x + mItemWidth / 2;
        // The circle centre sits 12 raw pixels below the cell centre; unlike the dp sizes above,
        // this offset is not scaled by density.
        int cy = y + mItemHeight / 2 + 12;

        if (isSelected) {
            canvas.drawCircle(cx, cy, mRadius, mGreyCirclePaint);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine, mGreyTextPaint);
        } else if (!isSelected && "0".equals(calendar.getScheme())) {
            canvas.drawCircle(cx, cy, mRadius, mGreyCirclePaint);
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine, mGreyTextPaint);
        } else {
            // Days from neighbouring months use the other-month paint so they stand apart from
            // days of the shown month.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3dp at density
        // 2.75 gives 8.25, plus 0.5 is 8.75, which truncates to 8 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
