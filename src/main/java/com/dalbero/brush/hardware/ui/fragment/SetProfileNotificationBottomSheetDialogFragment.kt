/*
 * Shows a bottom sheet where the user picks one hour of a 12-hour half-day, AM or PM, for a
 * notification, then saves or deletes it. The caller supplies the starting hours and half with
 * setData and a listener with setOnSaveNotificationListener before the view is built.
 * onViewCreated fills the wheel picker and picks add or edit mode. onResume selects the starting
 * row after a short delay. Each picker selection writes the hour into mAmHr or mPmHr, and the save
 * and delete buttons report those fields to the listener before closing the sheet.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.hardware.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.dialog_set_profile_notification.*

import timber.log.Timber

class SetProfileNotificationBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    private var onSaveNotificationListener: OnSaveNotificationListener? = null
    private val amDisplayList = listOf("12 AM",
        "1 AM",
        "2 AM",
        "3 AM",
        "4 AM",
        "5 AM",
        "6 AM",
        "7 AM",
        "8 AM",
        "9 AM",
        "10 AM",
        "11 AM")

    private val pmDisplayList = listOf("12 PM",
        "1 PM",
        "2 PM",
        "3 PM",
        "4 PM",
        "5 PM",
        "6 PM",
        "7 PM",
        "8 PM",
        "9 PM",
        "10 PM",
        "11 PM")

    /**
     * Maps a picker position to its hour within the half-day, so position 5 of the PM list becomes
     * hour 5 reported with isSetAm false.
     */
    private val timeList = listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)

    /**
     * -1 marks an hour that is not set; when both fields are -1 the sheet opens in add mode with
     * the delete action hidden.
     */
    private var mAmHr = -1
    private var mPmHr = -1
    private var mIsSetAm = false

    companion object {
        fun newInstance(): SetProfileNotificationBottomSheetDialogFragment {
            return SetProfileNotificationBottomSheetDialogFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.dialog_set_profile_notification,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mCancelIv.setThrottledOnClickListener { dismiss() }
        mSaveBtnTv.setThrottledOnClickListener { saveAlarm() }
        mDeleteAlarmTv.setThrottledOnClickListener { deleteAlarm() }

        showHourPicker()

        if (mAmHr == -1 && mPmHr == -1) {
            mTitleTv.text = getString(R.string.add_alarm)
            mDeleteAlarmTv.visibility = View.GONE

        } else {
            mTitleTv.text = getString(R.string.edit_alarm)
            mDeleteAlarmTv.visibility = View.VISIBLE
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // With no stored hour for the current half, the wheel starts at row 8, which shows "8 AM"
        // or "8 PM".
        val selectedPosition = if (mIsSetAm) {
            if (mAmHr == -1)
                8
            else mAmHr
        } else {
            if (mPmHr == -1)
                8
            else mPmHr
        }

        // The same default is written into the field so that saving without scrolling reports hour
        // 8 instead of -1.
        if (mIsSetAm) {
            if (mAmHr == -1)
                mAmHr = 8
        } else {
            if (mPmHr == -1)
                mPmHr = 8
        }


        // Ends with the view, so a sheet closed within the delay is not touched after it
        compositeDisposable.add(Observable.just(1)
            .delay(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mHourPicker.setSelectedItemPosition(selectedPosition)
                setInfoText(selectedPosition)
            })

    }

    private fun saveAlarm() {
        // The AM branch is taken whenever mAmHr holds an hour, whatever mIsSetAm is, so after only
        // setData(pmHr = 3) the listener receives (null, 3, false).
        if (mAmHr != -1) {
            onSaveNotificationListener?.onSaveNotification(mAmHr, null, true)
        } else {
            onSaveNotificationListener?.onSaveNotification(null, mPmHr, false)
        }

        dismiss()
    }

    private fun deleteAlarm() {
        // Sends -1 as the hour so the listener can tell a removal from a saved hour.
        if (mAmHr != -1) {
            onSaveNotificationListener?.onSaveNotification(-1, null, true)
        } else {
            onSaveNotificationListener?.onSaveNotification(null, -1, false)
        }

        dismiss()
    }

    /**
     * Only affects the title, picker list and starting row if called before the view is created; a
     * null argument keeps the current value of that field.
     */
    fun setData(amHr: Int? = null, pmHr: Int? = null, isSetAm: Boolean = false) {
        amHr?.let { mAmHr = it }
        pmHr?.let { mPmHr = it }
        mIsSetAm = isSetAm
    }

    private fun showHourPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val typeface = resources.getFont(R.font.sf_pro_text_regular)
            mHourPicker.setTypeface(typeface)
        }

        if (mIsSetAm) {
            mHourPicker.setData(this.amDisplayList)
        } else {
            mHourPicker.setData(this.pmDisplayList)
        }

        mHourPicker.setVisibleItemCount(9)
        // Each selection stores the hour for the current half and refreshes the info line to
        // match.
        mHourPicker.setOnItemSelectedListener { picker, data, position ->
            Timber.d("data: $data")

            if (mIsSetAm) {
                mAmHr = timeList[position]
            } else {
                mPmHr = timeList[position]
            }

            setInfoText(position)
        }

        mHourPicker.visibility = View.VISIBLE
    }

    /**
     * Reads the short format arrays by the same index as the picker row, so position 8 shows the
     * ninth entry of the AM or PM array.
     */
    private fun setInfoText(position: Int) {
        val mAmFormatList = resources.getStringArray(R.array.am_format_short)
        val mPmFormatList = resources.getStringArray(R.array.pm_format_short)

        if (mIsSetAm) {
            mSetTimerInfoTv.text = getString(R.string.idle_notification_get_notify_format,
                mAmFormatList[position])
        } else {
            mSetTimerInfoTv.text = getString(R.string.idle_notification_get_notify_format,
                mPmFormatList[position])
        }
    }

    fun setOnSaveNotificationListener(onSaveNotificationListener: OnSaveNotificationListener) {
        this.onSaveNotificationListener = onSaveNotificationListener
    }

    interface OnSaveNotificationListener {
        fun onSaveNotification(amHr: Int?, pmHr: Int?, isSetAm: Boolean)
    }
}
