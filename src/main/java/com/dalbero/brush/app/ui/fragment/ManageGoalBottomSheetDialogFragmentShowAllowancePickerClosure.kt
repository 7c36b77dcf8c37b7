package com.dalbero.brush.app.ui.fragment

import com.aigestudio.wheelpicker.WheelPicker
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

internal class ManageGoalBottomSheetDialogFragmentShowAllowancePickerClosure(private val result: AtomicReference<String?>) :
    WheelPicker.OnItemSelectedListener {

    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
        Timber.d("data: $data")
        result.set(data.toString())
    }
}
