package com.dalbero.brush.base.widgets

import android.content.Context
import android.util.AttributeSet
import com.aigestudio.wheelpicker.widgets.WheelDatePicker

/**
 * The date wheel of the date pickers, declared by class name in their layouts.
 */
open class CustomWheelDatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        WheelDatePicker(context, attrs)
