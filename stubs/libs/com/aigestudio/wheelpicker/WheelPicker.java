// Stand-in for WheelPicker (com.aigestudio.wheelpicker.WheelPicker): a vertical wheel that shows its data and reports the user's pick.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.List;

/** The selected item sits on the centre line. A drag settles on the nearest item, a tap picks the item tapped;
 *  the user's picks (not setSelectedItemPosition or setData) go to the listener. */
public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = Collections.emptyList();
    private int selected;
    private int visibleItemCount = 7;
    private int itemTextSize;
    private int itemTextColor = 0xFF888888;
    private int selectedItemTextColor = 0xFF000000;
    private Typeface typeface;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float offset; // how far the wheel is dragged, in px; positive moves the items down
    private float downY, lastY;
    private boolean dragging;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemTextSize = Math.round(18 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public List<?> getData() { return data; }

    public void setData(List<?> data) {
        this.data = data == null ? Collections.emptyList() : data;
        selected = clamp(selected);
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() { return selected; }

    public void setSelectedItemPosition(int position) {
        selected = clamp(position);
        offset = 0;
        invalidate();
    }

    public int getVisibleItemCount() { return visibleItemCount; }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public Typeface getTypeface() { return typeface; }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        requestLayout();
        invalidate();
    }

    public int getItemTextSize() { return itemTextSize; }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
        invalidate();
    }

    public int getItemTextColor() { return itemTextColor; }

    public void setItemTextColor(int color) { itemTextColor = color; invalidate(); }

    public int getSelectedItemTextColor() { return selectedItemTextColor; }

    public void setSelectedItemTextColor(int color) { selectedItemTextColor = color; invalidate(); }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) { this.listener = listener; }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    private int itemHeight() { return Math.max(1, itemTextSize * 2); }

    private void preparePaint() {
        paint.setTypeface(typeface);
        paint.setTextSize(itemTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        preparePaint();
        float textWidth = 0;
        for (Object item : data) textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        int width = (int) textWidth + itemTextSize * 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Items are drawn flat, each in one of two colors; the library's wheel also offers curved,
        // cyclic, indicator, curtain and atmospheric drawing, none of which this stub has.
        if (data.isEmpty()) return;
        preparePaint();
        int h = itemHeight();
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        int onCentre = clamp(Math.round(selected - offset / h));
        int reach = visibleItemCount / 2 + 1 + (int) Math.ceil(Math.abs(offset) / h);
        for (int i = Math.max(0, selected - reach); i <= Math.min(data.size() - 1, selected + reach); i++) {
            float y = centerY + (i - selected) * h + offset;
            paint.setColor(i == onCentre ? selectedItemTextColor : itemTextColor);
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        float y = event.getY();
        int h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) dragging = true;
                if (dragging) {
                    // the wheel stops at its first and last items
                    offset = Math.max((selected - (data.size() - 1)) * h, Math.min(selected * h, offset + y - lastY));
                    invalidate();
                }
                lastY = y;
                return true;
            // Release jumps straight to the settled item with no fling or scrolling animation,
            // unlike the library's wheel, which flings with the drag's velocity and scrolls to
            // rest.
            case MotionEvent.ACTION_UP:
                int target = dragging ? Math.round(selected - offset / h)
                        : selected + Math.round((y - getHeight() / 2f) / h);
                if (!dragging) performClick();
                offset = 0;
                pick(clamp(target));
                return true;
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return false;
    }

    private void pick(int position) {
        boolean changed = position != selected;
        selected = position;
        invalidate();
        if (changed && listener != null) listener.onItemSelected(this, data.get(position), position);
    }
}
