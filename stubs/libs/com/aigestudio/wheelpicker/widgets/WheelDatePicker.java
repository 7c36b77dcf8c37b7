// Stand-in for WheelPicker's com.aigestudio.wheelpicker.widgets.WheelDatePicker: year, month and day wheels side by side.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Three wheels: year (within the year frame), month (1-12) and day (as many as the month has). It starts on
 * today. The style setters apply to the three wheels; the getters read the year wheel.
 */
public class WheelDatePicker extends LinearLayout {
    private final WheelPicker yearPicker, monthPicker, dayPicker;
    private int yearStart, yearEnd;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addWheel(context);
        monthPicker = addWheel(context);
        dayPicker = addWheel(context);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        monthPicker.setData(range(1, 12));
        monthPicker.setSelectedItemPosition(today.get(Calendar.MONTH));
        setYearFrame(year - 100, year + 100);
        setSelectedYear(year);
        dayPicker.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1);
        // Picks only refresh the day wheel in this stub; the library's date picker also reports
        // the picked date to an OnDateSelectedListener, which this stub lacks.
        WheelPicker.OnItemSelectedListener updateDays = (picker, data, position) -> updateDays();
        yearPicker.setOnItemSelectedListener(updateDays);
        monthPicker.setOnItemSelectedListener(updateDays);
    }

    private WheelPicker addWheel(Context context) {
        WheelPicker wheel = new WheelPicker(context, null);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static List<Integer> range(int first, int last) {
        List<Integer> values = new ArrayList<>();
        for (int i = first; i <= last; i++) values.add(i);
        return values;
    }

    private int year() { return yearStart + yearPicker.getSelectedItemPosition(); }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(year(), monthPicker.getSelectedItemPosition(), 1);
        int day = dayPicker.getSelectedItemPosition();
        dayPicker.setData(range(1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
        dayPicker.setSelectedItemPosition(day);
    }

    /** The years offered, first and last included; the selected year is kept within them. */
    public void setYearFrame(int start, int end) {
        int year = yearPicker.getData().isEmpty() ? start : year();
        yearStart = start;
        yearEnd = Math.max(start, end);
        yearPicker.setData(range(yearStart, yearEnd));
        setSelectedYear(year);
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(Math.max(yearStart, Math.min(year, yearEnd)) - yearStart);
        updateDays();
    }

    /** The selected day, at midnight local time. */
    public Date getCurrentDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year(), monthPicker.getSelectedItemPosition(), dayPicker.getSelectedItemPosition() + 1);
        return date.getTime();
    }

    public Typeface getTypeface() { return yearPicker.getTypeface(); }

    public void setTypeface(Typeface typeface) {
        for (WheelPicker wheel : wheels()) wheel.setTypeface(typeface);
    }

    public int getVisibleItemCount() { return yearPicker.getVisibleItemCount(); }

    public void setVisibleItemCount(int count) {
        for (WheelPicker wheel : wheels()) wheel.setVisibleItemCount(count);
    }

    public int getItemTextSize() { return yearPicker.getItemTextSize(); }

    public void setItemTextSize(int size) {
        for (WheelPicker wheel : wheels()) wheel.setItemTextSize(size);
    }

    public int getItemTextColor() { return yearPicker.getItemTextColor(); }

    public void setItemTextColor(int color) {
        for (WheelPicker wheel : wheels()) wheel.setItemTextColor(color);
    }

    public int getSelectedItemTextColor() { return yearPicker.getSelectedItemTextColor(); }

    public void setSelectedItemTextColor(int color) {
        for (WheelPicker wheel : wheels()) wheel.setSelectedItemTextColor(color);
    }

    private WheelPicker[] wheels() {
        return new WheelPicker[] {yearPicker, monthPicker, dayPicker};
    }
}
