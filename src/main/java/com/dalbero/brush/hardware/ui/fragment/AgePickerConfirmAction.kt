/*
 * When invoked with the dialog, this action copies the date wheel's current date into the
 * fragment's mDateTime. It then shows that stored value in the fragment's mAgeChooseTv, in the
 * short month-day-year format. The fragment must still have its view, or the !! throws.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.base.widgets.CustomWheelDatePicker
import com.dalbero.brush.hardware.R
import org.joda.time.DateTime
import timber.log.Timber

internal class AgePickerConfirmAction(
        private val picker: CustomWheelDatePicker,
        private val fragment: ManageProfileBottomDialogFragment,
        private val currentYear: Int
) : Function1<MaterialDialog, Unit> {
    override fun invoke(dialog: MaterialDialog) {
        Timber.d("date: ${picker.currentDate}")
        fragment.mDateTime = DateTime(picker.currentDate)
        fragment.view!!.findViewById<TextView>(R.id.mAgeChooseTv).text =
                FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(fragment.mDateTime)
    }
}
