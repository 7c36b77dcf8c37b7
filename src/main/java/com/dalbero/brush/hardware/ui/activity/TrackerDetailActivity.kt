/*
 * Shows one tracker's details and lets the user edit it: style, temperature calibration, buzzer
 * timer, linked owner, and removal. Sensor and profile data come from intent extras, and session
 * and profile lists come from GlobalCache. Each user action opens a dialog or bottom-sheet
 * fragment that reports back through a listener interface, and the activity passes the request to
 * the presenter. The presenter answers through the TrackerDetailView result methods, which redraw
 * the affected section and set the activity result. initView must run first, because every other
 * method reads the state it fills: mSensorData, mProfileData, mIsAllowUnlink and timerList.
 */
package com.dalbero.brush.hardware.ui.activity

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.customListAdapter
import com.aigestudio.wheelpicker.WheelPicker
import com.dalbero.brush.base.data.protocol.ChooseSensorStyleData
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.TagSeries
import com.dalbero.brush.base.ext.getBatteryDisplay
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.CommonUtils
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.base.utils.TempUtils
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.data.protocol.ChooseProfileData
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.TrackerDetailPresenter
import com.dalbero.brush.hardware.presenter.view.TrackerDetailView
import com.dalbero.brush.hardware.ui.adapter.ChooseOwnerAdapter
import com.dalbero.brush.hardware.ui.fragment.CalibrateTempBottomSheetDialogFragment
import com.dalbero.brush.hardware.ui.fragment.ChangeStyleBottomSheetDialogFragment
import com.dalbero.brush.hardware.ui.fragment.ManageProfileBottomDialogFragment
import com.dalbero.brush.hardware.ui.fragment.SetOwnerConfirmationBottomSheetDialogFragment
import com.dalbero.brush.provider.cache.GlobalCache
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_tracker_detail.*
import org.joda.time.DateTime
import timber.log.Timber

/**
 * Implements the listener interfaces of the four bottom-sheet fragments so their results arrive
 * here, and TrackerDetailView so presenter responses do too.
 */
class TrackerDetailActivity : BaseMvpActivity<TrackerDetailPresenter>(), TrackerDetailView,
    ChangeStyleBottomSheetDialogFragment.OnChangeStyleListener, ManageProfileBottomDialogFragment.OnChangeProfileListener
        , SetOwnerConfirmationBottomSheetDialogFragment.OnConfirmChooseOwnerListener,
        CalibrateTempBottomSheetDialogFragment.OnChangeTempListener {

    // Comes from the "sensor" extra. onChangeStyleResult replaces it with the cached copy, and
    // onSaveTemp changes its temperatureOffset in place.
    private lateinit var mSensorData: SensorData

    private lateinit var mAdapter: ChooseOwnerAdapter

    // Null means no owner is linked. It is set from the intent or by onConfirmChooseOwner, and
    // onUnlinkResult clears it.
    private var mProfileData: ProfileData? = null

    // Defaults to true when the extra is absent, and decides whether the unlink button and the
    // header's right text are shown.
    private var mIsAllowUnlink = true

    // Holds pairs of seconds and label: index 0 is the off entry (3600), and indices 1 to 28 are
    // 30 to 300 seconds in steps of 10.
    private lateinit var timerList: MutableList<Pair<Int, String>>

    override fun injectComponent() {
        DaggerHardwareComponent
            .builder()
            .activityComponent(mActivityComponent)
            .hardwareRestModule(HardwareRestModule())
            .hardwareDeviceModule(HardwareDeviceModule())
            .build()
            .inject(this)

        // Must follow inject, because mPresenter is only assigned by the injection.
        mPresenter.mView = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracker_detail)
        // Runs after setContentView, since the synthetic view properties need the inflated layout.
        initView()
    }

    private fun initView() {
        mProfileData = intent.getParcelableExtra<ProfileData>("profile")
        // The sensor extra is required; the !! throws if it is missing.
        mSensorData = intent.getParcelableExtra("sensor")!!
        mIsAllowUnlink = intent.getBooleanExtra(HardwareConstant.INTENT_IS_ALLOW_UNLINK, true)

        val sec = getString(R.string.sec)
        val offText = getString(R.string.off)

        timerList = mutableListOf()
        (30..300 step 10).forEach {
            timerList.add(Pair(it, "$it $sec"))
        }
        // Inserting at index 0 shifts the 30 s entry to index 1, which the position formula in
        // showTimerPicker relies on.
        timerList.add(0, Pair(3600, offText))

        initHeaderBar()

        setUpSensorView()

        setUpProfileView()
    }

    private fun setUpSensorView() {
        mTrackerStyleTv.text = mSensorData.getDisplayName()
        mTrackerStyleIv.loadTrackerStyle(mSensorData.style)
        mChangeStyleTv.setThrottledOnClickListener {
            changeSensorStyle()
        }

        // Shows the id's last four characters, so the id must be at least four characters long.
        mSensorIdTv.text = mSensorData.id.substring(mSensorData.id.length-4, mSensorData.id.length)

        mBatteryTv.text = mSensorData.getBatteryDisplay()

        // Fahrenheit is shown unless the locale is Chinese or the build is the cn flavor. The
        // Celsius offset is added to the rounded reading before converting, e.g. 20.4 C with an
        // offset of 1 -> 21 C -> 69.8 F -> 70.
        if (!CommonUtils.isZh() && !CommonUtils.isCnFlavor()) {
            val fTempInt =
                TempUtils.convertCtoF(mSensorData.temperature.roundToInt() + mSensorData.temperatureOffset).roundToInt()
            // A computed reading of exactly 0 C (32 F) is treated as no reading and shown as a slash.
            if (fTempInt == 32) {
                mTempTv.text = getString(R.string.default_slash)
                mCalibrateTempTv.text = getString(R.string.default_slash)
            } else {
                mTempTv.text = getString(R.string.temp_format, fTempInt)
                mCalibrateTempTv.text = getString(R.string.temp_format, fTempInt)
            }
        } else {
            // The Celsius reading is the rounded raw value plus the offset, e.g. 21.6 with an
            // offset of -2 gives 22 - 2 = 20.
            val cTempInt = mSensorData.temperature.roundToInt() + mSensorData.temperatureOffset
            if (cTempInt == 0) {
                mTempTv.text = getString(R.string.default_slash)
                mCalibrateTempTv.text = getString(R.string.default_slash)
            } else {
                mTempTv.text = getString(R.string.temp_format_cn, cTempInt)
                mCalibrateTempTv.text = getString(R.string.temp_format_cn, cTempInt)
            }
        }
        mDeviceLastUpdateTimeTv.text = FormatterUtils.getDateFullFormatterForZoneId().print(DateTime(mSensorData.lastUpdatedTime))

        // Takes the first cached session whose deviceId matches this sensor. A null cache or no
        // match falls to the else branch.
        val matchSession = GlobalCache.getCacheSessionList()?.firstOrNull {
            it.deviceId == mSensorData.id
        }
        if (matchSession != null) {
            mDeviceStartTimeTv.text = FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(DateTime(matchSession.createdTime))

            // Integer division halves the remaining count, e.g. 60 - 20 = 40 gives 20 days. A
            // difference of 1 truncates to 0 and shows "now".
            val percent = (matchSession.productDepletingServingCount - matchSession.activityCounter) / 2
            if (percent == 0) {
                mDeviceSwitchTimeTv.text = getString(R.string.now)
            } else {
                mDeviceSwitchTimeTv.text = "$percent ${getString(R.string.days)}"
            }
        } else {
            // Without a session, the start date falls back to the sensor's own createdTime.
            mDeviceStartTimeTv.text = FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(DateTime(mSensorData.createdTime))
            mDeviceSwitchTimeTv.text = getString(R.string.default_slash)
        }

        // Calling setUpSensorView again after a style or temperature change replaces this listener
        // rather than adding another.
        mCalibrateTempContainer.setThrottledOnClickListener {
            showSetTempDialog()
        }
    }

    // The header's right text starts the delete flow, and setUpProfileView decides whether that
    // text is shown.
    private fun initHeaderBar() {
        val lastFour = mSensorData.id.substring(mSensorData.id.length-4, mSensorData.id.length)
        mHeaderBar.setCenterTitleText(getString(R.string.tracker_name, lastFour))

        mHeaderBar.setRightTextColor(resources.getColor(R.color.logout_red))
        mHeaderBar.setOnRightTextClickListener {
            deleteTracker()
        }
    }

    // Draws either the unlinked state or the linked state. In the unlinked state the timer click
    // listener is removed, so showTimerPicker, which dereferences mProfileData, cannot be reached
    // without a profile.
    private fun setUpProfileView() {
        if (mProfileData == null) {
            mOwnerNameTv.text = getString(R.string.none)
            mUnLinkTv.visibility = View.GONE
            mLinkTv.visibility = View.VISIBLE
            mOwnerProfileIv.setImageResource(R.drawable.icon_default_user_blue)
            mSetTimerTv.text = getText(R.string.default_slash)
            mTimerContainer.setOnClickListener(null)
        } else {
            if (mIsAllowUnlink) {
                mUnLinkTv.visibility = View.VISIBLE
                mHeaderBar.setIsShowRight(true)
            } else {
                // INVISIBLE keeps the button's layout space, so the row does not shift the way
                // GONE would make it.
                mUnLinkTv.visibility = View.INVISIBLE
                mHeaderBar.setIsShowRight(false)
            }
            mLinkTv.visibility = View.GONE
            mProfileData?.let { profile ->
                mOwnerNameTv.text = profile.firstName
                // With an empty URL the image view keeps whatever it already shows.
                if (profile.profileImageUrl.isNotEmpty()) {
                    mOwnerProfileIv.loadNetworkUrl(profile.profileImageUrl)
                }
            }
            setProfileTimer()
            mTimerContainer.setThrottledOnClickListener {
                showTimerPicker()
            }
        }
        // Both listeners are set in either state; visibility decides which one the user can reach.
        mLinkTv.setThrottledOnClickListener {
            chooseOwner()
        }
        mUnLinkTv.setThrottledOnClickListener {
            unLinkProfile()
        }
        // A new adapter is made on every call; chooseOwner fills it just before it is shown.
        mAdapter = ChooseOwnerAdapter(this)
    }

    // Formats the buzzer timer: 3600 shows off, 150 shows 2 min 30 sec, 120 shows 2 min and 45
    // shows 45 sec. A null timer shows 2 min, matching the 120 s default in showTimerPicker.
    private fun setProfileTimer() {
        mProfileData?.buzzerTimer?.let {
            if (it == 3600) {
                mSetTimerTv.text = getString(R.string.off)
            } else if (it >= 60) {
                val min = it / 60
                val sec = it - 60 * min
                if (sec == 0) {
                    mSetTimerTv.text = getString(R.string.buzz_timer_format_min, min)
                } else {
                    mSetTimerTv.text = getString(R.string.buzz_timer_format_min_sec, min, sec)
                }
            } else {
                mSetTimerTv.text = getString(R.string.buzz_timer_format_sec, it)
            }
        } ?: run {
            mSetTimerTv.text = getString(R.string.buzz_timer_format_min, 2)
        }
    }

    // Wraps each cached profile, then appends an empty ChooseProfileData as the last row, which
    // stands for adding a new owner. A null or empty cache leaves only that row.
    private fun initAdapterData() {
        val tempList = mutableListOf<ChooseProfileData>()
        GlobalCache.getCacheProfileList()?.let {
            it.forEach { data ->
                tempList.add(ChooseProfileData(data))
            }
        }
        tempList.add(ChooseProfileData())

        mAdapter.setData(tempList)
    }

    // Clicking a row dismisses the sheet. The empty row leads to addProfile, and any other row
    // leads to the link confirmation.
    private fun chooseOwner() {
        initAdapterData()

        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.cornerRadius(8f)
        dialog.customListAdapter(mAdapter, LinearLayoutManager(this))
        dialog.negativeButton(R.string.cancel)

        dialog.show()

        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ChooseProfileData> {
            override fun onItemClick(item: ChooseProfileData, position: Int) {
                Timber.d("onItemClick: $item, $position")
                dialog.dismiss()
                if (item.profileData == null) {
                    addProfile()
                } else {
                    showSetOwnerConfirmation(item.profileData!!)
                }
            }
        })
    }

    // The created profile comes back through onSaveProfile, since this activity is the listener.
    private fun addProfile() {
        val fragment = ManageProfileBottomDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "ManageProfileBottomDialogFragment")
        fragment.setOnChangeProfileListener(this)
    }

    private fun unLinkProfile() {
        val unLinkTitle = getString(R.string.unlink)
        // The HTML font tag colours the confirm button's label red.
        val htmlTitle = "<font color='#FF3B30'>$unLinkTitle</font>"
        val dialog = MaterialDialog(this)
        dialog.title(R.string.unlink_title)
        dialog.message(R.string.unlink_message)

        dialog.positiveButton(text = Html.fromHtml(htmlTitle)) {
            // The presenter's answer arrives in onUnlinkResult.
            mPresenter.deleteBind(mSensorData.id)
        }
        dialog.negativeButton(R.string.cancel)

        dialog.show()
    }

    private fun changeSensorStyle() {
        val fragment = ChangeStyleBottomSheetDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "ChangeStyleBottomDialogFragment")
        fragment.setCurrentStyle(ChooseSensorStyleData(mSensorData.style))
        // Pro styles are enabled only for sensors whose tagSeries is PRO.
        fragment.setEnablePro(mSensorData.tagSeries == TagSeries.PRO)
        fragment.setOnChangeStyleListener(this)
    }

    override fun onSaveStyle(chooseSensorStyleData: ChooseSensorStyleData) {
        Timber.d("onSave: $chooseSensorStyleData")
        // The presenter's answer arrives in onChangeStyleResult.
        mPresenter.changeStyle(mSensorData.id, chooseSensorStyleData.tagStyle)
    }

    private fun deleteTracker() {
        val removeTagTitle = getString(R.string.remove_tag)
        val dialog = MaterialDialog(this)
        val deleteTitle = getString(R.string.delete)
        val htmlTitle = "<font color='#FF3B30'>$deleteTitle</font>"
        dialog.title(text = removeTagTitle)
        dialog.message(text = getString(R.string.remove_tag_message))
        dialog.positiveButton(text = Html.fromHtml(htmlTitle)) {
            // On success, onRemoveDeviceResult closes the screen.
            mPresenter.deleteDevice(mSensorData.id)
        }
        dialog.negativeButton(R.string.cancel)
        dialog.show()
    }

    // Requires a linked profile. result starts at the current timer (or 120), changes only when
    // the wheel is scrolled, and is written to the profile only on confirm.
    private fun showTimerPicker() {
        var result = mProfileData!!.buzzerTimer ?: 120
        // Maps the current timer to a wheel index: 3600 gives 0, and other values give (s - 30) /
        // 10 + 1, e.g. 120 gives 10 and 300 gives 28. A null timer or a value not in timerList
        // gives 10, the 120 s entry.
        val defaultPosition = mProfileData!!.buzzerTimer?.let { setTime ->
            val matchData = timerList.firstOrNull {
                it.first == setTime
            }
            matchData?.let {
                if (it.first == 3600) {
                    0
                } else (it.first - 30) / 10 + 1
            } ?: run {
                10
            }
        } ?: run {
            10
        }
        val dialog = MaterialDialog(this)
        dialog.title(R.string.set_timer)
        dialog.customView(R.layout.custom_picker_timer)
        val timerPicker = dialog.getCustomView().findViewById<WheelPicker>(R.id.mPicker)
        timerPicker.selectedItemPosition = defaultPosition
        // Changes the profile in place before sending it; onEditProfileResult then redraws the
        // label from that value.
        dialog.positiveButton(R.string.confirm) {
            mProfileData!!.buzzerTimer = result
            mPresenter.editProfileTimer(mProfileData!!)
        }
        dialog.negativeButton(R.string.cancel)

        dialog.show()

        // Looks up the same picker view again after show. The font is applied only on API 26 and
        // above, where Resources.getFont exists.
        val mPicker = dialog.getCustomView().findViewById<WheelPicker>(R.id.mPicker)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val typeface: Typeface = resources.getFont(R.font.sf_pro_text_regular)
            mPicker.typeface = typeface
        }
        // The labels keep timerList's order, so a wheel position maps straight back through
        // timerList[position].
        mPicker.data = timerList.map {
            it.second
        }
        mPicker.visibleItemCount = 7
        // The selection is set again here, after the data list has been assigned.
        mPicker.selectedItemPosition = defaultPosition
        mPicker.setOnItemSelectedListener { picker, data, position ->
            Timber.d("data: $data")
            result = timerList[position].first
        }
    }

    override fun onRemoveDeviceResult(result: Boolean) {
        // Result code telling the caller the tag was removed or unlinked
        setResult(104)
        // Closes the screen, since the tracker no longer exists.
        finish()
    }

    // Sends the same result code as a removal but keeps the screen open, redrawing the owner
    // section in its unlinked state.
    override fun onUnlinkResult(result: Boolean) {
        setResult(104)
        mProfileData = null
        setUpProfileView()
    }

    override fun onChangeStyleResult(result: Boolean) {
        // Reloads the sensor from the cache by id. If no match is found, the result code is still
        // set but the old data and views stay.
        val matchSensor = GlobalCache.getCacheSensorList()?.firstOrNull {
            it.id == mSensorData.id
        }
        // Result code telling the caller the tag was changed
        setResult(HardwareConstant.INTENT_RESULT_TRACKER_STYLE_CHANGED)
        matchSensor?.let {
            mSensorData = matchSensor
            setUpSensorView()
        }
    }

    // Redraws with mSensorData, whose offset onSaveTemp updated before the request.
    override fun onChangeTagTempOffsetResult(result: Boolean) {
        Timber.d("onChangeTagTempOffsetResult: $result")
        setUpSensorView()
    }

    // Rebuilds the owner list from the cache, then asks whether to link the new profile.
    override fun onAddProfileResult(result: ProfileData) {
        Toast.makeText(this, "Add New Owner Success!", Toast.LENGTH_SHORT).show()
        initAdapterData()
        showSetOwnerConfirmation(result)
    }

    override fun onEditProfileResult(result: Boolean) {
        // The timer was already written into mProfileData when the picker was confirmed.
        setProfileTimer()
    }

    // The fragment gets both the profile and the sensor; confirming calls onConfirmChooseOwner.
    private fun showSetOwnerConfirmation(profileData: ProfileData) {
        val fragment = SetOwnerConfirmationBottomSheetDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "SetOwnerConfirmationBottomDialogFragment")
        fragment.setCurrentProfile(profileData)
        fragment.setCurrentSensor(mSensorData)
        fragment.setOnConfirmLinkListener(this)
    }

    private fun showSetTempDialog() {
        val fragment = CalibrateTempBottomSheetDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "CalibrateTempBottomSheetDialogFragment")
        // Passes the rounded raw reading without the offset; the chosen value returns through
        // onSaveTemp.
        fragment.setCurrentTemp(mSensorData.temperature.roundToInt())
        fragment.setOnChangeTempListener(this)
    }

    // An empty first name shows an error dialog and nothing is sent.
    override fun onSaveProfile(profileData: ProfileData, imageBitmap: Bitmap?) {
        if (profileData.firstName.isEmpty()) {
            val dialog = MaterialDialog(this)
            dialog.title(R.string.error_generic_title)
            dialog.message(R.string.provider_name_need)
            dialog.positiveButton(R.string.confirm)

            dialog.show()
        } else {
            if (imageBitmap != null) {
                Timber.d("onSave: imageBitmap exist, upload first")
                val bStream = ByteArrayOutputStream()
                // The bitmap is compressed to JPEG at quality 100, then encoded with
                // DeviceUtils.bytesToHex and uploaded together with the profile.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream)
                val bytes = bStream.toByteArray()
                val imageString = DeviceUtils.bytesToHex(bytes)
                mPresenter.addProfileWithImage(profileData, imageString)
            } else {
                Timber.d("onSave: no image, save profile only")
                mPresenter.addProfile(profileData)
            }
        }
    }

    // Updates the owner views in place instead of calling setUpProfileView. An empty image URL
    // resets the default icon, and an empty name leaves the previous text.
    override fun onConfirmChooseOwner(profileData: ProfileData) {
        mProfileData = profileData
        setProfileTimer()
        mTimerContainer.setThrottledOnClickListener {
            showTimerPicker()
        }
        if (profileData.profileImageUrl.isNotEmpty()) {
            mOwnerProfileIv.loadNetworkUrl(profileData.profileImageUrl)
        } else {
            mOwnerProfileIv.setImageResource(R.drawable.icon_default_user_blue)
        }
        if (profileData.firstName.isNotEmpty()) {
            mOwnerNameTv.text = profileData.firstName
        }

        mLinkTv.visibility = View.GONE
        mUnLinkTv.visibility = View.VISIBLE
    }

    override fun onSaveTemp(temp: Int) {
        Timber.d("onSaveTemp: $temp")
        // The offset is the chosen temperature minus the rounded raw reading, e.g. raw 20.4 and
        // chosen 23 give 3, so the redraw shows 20 + 3 = 23.
        val newOffset = temp - mSensorData.temperature.roundToInt()
        // Stored before the request so that onChangeTagTempOffsetResult redraws with the new
        // offset.
        mSensorData.temperatureOffset = newOffset

        mPresenter.changeTagTemperatureOffset(mSensorData)
    }
}
