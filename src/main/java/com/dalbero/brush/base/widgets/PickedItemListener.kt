package com.dalbero.brush.base.widgets

import com.aigestudio.wheelpicker.WheelPicker
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

/** Keeps the wheel's last picked item in [result], for the dialog's confirm button to read. */
class PickedItemListener(private val result: AtomicReference<String?>) :
    WheelPicker.OnItemSelectedListener {

    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
        Timber.d("data: $data")
        result.set(data.toString())
    }
}
