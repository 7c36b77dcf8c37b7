/*
 * Shows a bottom sheet with a wheel picker for choosing a calibration temperature, and hands the
 * chosen value back to a listener in Celsius. The caller passes a Celsius value through
 * setCurrentTemp before the view is created. onViewCreated then builds the option list, converting
 * that value to Fahrenheit outside the Chinese flavor and locale, and gives the list to the wheel.
 * onResume scrolls the wheel to the matching option, each selection overwrites mTemp, and save
 * converts back if needed before calling onSaveTemp.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.aigestudio.wheelpicker.WheelPicker
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.base.utils.CommonUtils
import com.dalbero.brush.base.utils.TempUtils
import com.dalbero.brush.hardware.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import timber.log.Timber

class CalibrateTempBottomSheetDialogFragment() :
    BaseBottomSheetDialogFragment() {

    /**
     * Stays null unless setOnChangeTempListener is called; save then only dismisses.
     */
    private var onChangeTempListener: OnChangeTempListener? = null
    private val optionsList = mutableListOf<Int>()
    /**
     * Holds Celsius until initOptionsList runs, then the unit the picker shows.
     */
    private var mTemp: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_calibrate_sensor_temperature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.mCancelIv).setThrottledOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.mSaveBtnTv).setThrottledOnClickListener {
            // The listener takes Celsius, as setCurrentTemp gives it, so a Fahrenheit pick goes back
            // in Celsius
            onChangeTempListener?.onSaveTemp(
                if (!CommonUtils.isCnFlavor() && !CommonUtils.isZh()) ((mTemp - 32) * 5 / 9.0).roundToInt() else mTemp
            )
            dismiss()
        }

        // The list must be filled before showHourPicker assigns it as the wheel's data.
        initOptionsList()
        showHourPicker()

        super.onViewCreated(view, savedInstanceState)
    }

    private fun initOptionsList() {
        // Outside the Chinese flavor and locale the picker shows Fahrenheit values
        if (!CommonUtils.isCnFlavor() && !CommonUtils.isZh()) {
            // For example, 20 °C becomes 68 °F, found at index 98 of the list.
            mTemp = TempUtils.convertCtoF(mTemp).roundToInt()
            // 141 options, so a value's index is value + 30.
            for (i in -30..110)
                optionsList.add(i)
        } else {
            // 78 options, so a value's index is value + 34; 20 °C sits at index 54.
            for (i in -34..43)
                optionsList.add(i)
        }

    }

    override fun onResume() {
        super.onResume()
        // If mTemp matches no option, the wheel falls back to the first entry.
        var defaultPosition = 0
        optionsList.forEachIndexed { index, it ->
            if (it == mTemp) {
                defaultPosition = index
            }
        }

        // Ends with the view, so a sheet closed within the delay is not touched after it
        compositeDisposable.add(Observable.just(1)
            .delay(200L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<WheelPicker>(R.id.mTempPicker)
                    .setSelectedItemPosition(defaultPosition)
            })
    }

    private fun showHourPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val typeface = resources.getFont(R.font.sf_pro_text_regular)
            requireView().findViewById<WheelPicker>(R.id.mTempPicker).typeface = typeface
        }

        requireView().findViewById<WheelPicker>(R.id.mTempPicker).data = optionsList
        requireView().findViewById<WheelPicker>(R.id.mTempPicker).visibleItemCount = 9
        requireView().findViewById<WheelPicker>(R.id.mTempPicker)
            .setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
                override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                    Timber.d("data: $data")
                    // The wheel's data is this same list, so the position indexes it directly.
                    mTemp = optionsList[position]
                }
            })
    }

    /**
     * Takes Celsius and only counts if called before the view is created.
     */
    fun setCurrentTemp(temp: Int) {
        mTemp = temp
    }

    fun setOnChangeTempListener(onChangeTempListener: OnChangeTempListener) {
        this.onChangeTempListener = onChangeTempListener
    }

    interface OnChangeTempListener {
        fun onSaveTemp(temp: Int)
    }

    companion object {

        /**
         * Takes no arguments; the temperature and listener are set through the setters afterwards.
         */
        fun newInstance() = CalibrateTempBottomSheetDialogFragment()
    }
}
