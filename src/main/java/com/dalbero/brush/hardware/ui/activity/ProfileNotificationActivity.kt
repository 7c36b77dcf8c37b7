/*
 * Shows and edits the notification settings of one ProfileData received through the launching
 * intent. onCreate inflates the layout. initView copies the profile into local fields (loadData),
 * draws the screen from them (setUpView) and wires the click handlers. Toggle taps flip a flag and
 * redraw the screen. Alarm taps open a bottom sheet that reports the chosen hour through
 * onSaveNotification, which also redraws. Pressing back writes the local fields into the profile
 * and passes it to the presenter. The screen closes only when the presenter calls
 * onEditProfileResult.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import android.view.View
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.ProfileNotificationPresenter
import com.dalbero.brush.hardware.presenter.view.ProfileNotificationView
import com.dalbero.brush.hardware.ui.fragment.SetProfileNotificationBottomSheetDialogFragment
import kotlinx.android.synthetic.main.activity_profile_nitification.*
import timber.log.Timber

class ProfileNotificationActivity : BaseMvpActivity<ProfileNotificationPresenter>(), ProfileNotificationView, SetProfileNotificationBottomSheetDialogFragment.OnSaveNotificationListener {

    /**
     * All four arrays are indexed directly by the stored hour value, so amHr = 3 displays
     * amFormatFullList[3]. Any hour other than null or -1 must therefore be a valid index into the
     * matching array.
     */
    private val amFormatFullList: Array<String> = BaseApplication.context.resources.getStringArray(R.array.am_format_full)
    private val pmFormatFullList: Array<String> = BaseApplication.context.resources.getStringArray(R.array.pm_format_full)
    private val amFormatShortList: Array<String> = BaseApplication.context.resources.getStringArray(R.array.am_format_short)
    private val pmFormatShortList: Array<String> = BaseApplication.context.resources.getStringArray(R.array.pm_format_short)

    private lateinit var mProfileData: ProfileData
    /**
     * Working copies edited by the UI. They reach mProfileData only in onBackPressed.
     */
    private var isNotificationOn: Boolean = false
    private var isEmailOn: Boolean = false
    private var isIdleOn: Boolean = false
    private var isConsumptionOn: Boolean = false
    /**
     * Both null and -1 mean that no alarm is set for that half of the day.
     */
    private var amHr: Int? = null
    private var pmHr: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_nitification)

        initView()
    }

    private fun initView() {
        // The launching intent must carry a ProfileData under the key "profile".
        mProfileData = intent.getParcelableExtra("profile")

        // loadData has to run first, because setUpView reads only the fields that loadData fills.
        loadData()
        setUpView()

        // Each toggle handler flips one flag and then redraws the whole screen.
        mPushContainer.setThrottledOnClickListener {
            isNotificationOn = !isNotificationOn
            setUpView()
        }

        mEmailContainer.setThrottledOnClickListener {
            isEmailOn = !isEmailOn
            setUpView()
        }

        mIdleNotificationContainer.setThrottledOnClickListener {
            isIdleOn = !isIdleOn
            setUpView()
        }

        mConsumptionContainer.setThrottledOnClickListener {
            isConsumptionOn = !isConsumptionOn
            setUpView()
        }

        // The two add buttons open the sheet with no preset hour. The third argument tells
        // onSaveNotification whether the result is the AM hour (true) or the PM hour (false).
        mAddAmAlarmContainer.setThrottledOnClickListener {
            val fragment = SetProfileNotificationBottomSheetDialogFragment.newInstance()
            fragment.show(supportFragmentManager, SetProfileNotificationBottomSheetDialogFragment::class.java.simpleName)
            fragment.setData(null, null, true)
            fragment.setOnSaveNotificationListener(this)
        }

        mAddPmAlarmContainer.setThrottledOnClickListener {
            val fragment = SetProfileNotificationBottomSheetDialogFragment.newInstance()
            fragment.show(supportFragmentManager, SetProfileNotificationBottomSheetDialogFragment::class.java.simpleName)
            fragment.setData(null, null, false)
            fragment.setOnSaveNotificationListener(this)
        }

        // Editing an existing alarm passes the current hour as the sheet's preset.
        mAmContainer.setThrottledOnClickListener {
            val fragment = SetProfileNotificationBottomSheetDialogFragment.newInstance()
            fragment.show(supportFragmentManager, SetProfileNotificationBottomSheetDialogFragment::class.java.simpleName)
            fragment.setData(amHr, null, true)
            fragment.setOnSaveNotificationListener(this)
        }

        mPmContainer.setThrottledOnClickListener {
            val fragment = SetProfileNotificationBottomSheetDialogFragment.newInstance()
            fragment.show(supportFragmentManager, SetProfileNotificationBottomSheetDialogFragment::class.java.simpleName)
            fragment.setData(null, pmHr, false)
            fragment.setOnSaveNotificationListener(this)
        }
    }

    /**
     * Every image and visibility here is derived from the fields, so the method can be re-run
     * after any change to them.
     */
    private fun setUpView() {
        if (isNotificationOn) {
            mPushToggleIv.setImageResource(R.drawable.icon_toggle_on)
            // The child rows appear only while the master push toggle is on. Their own flags keep
            // their values while hidden.
            mEmailContainer.visibility = View.VISIBLE
            mIdleContainer.visibility = View.VISIBLE
            mConsumptionContainer.visibility = View.VISIBLE

            if (isEmailOn) {
                mEmailToggleIv.setImageResource(R.drawable.icon_toggle_on)
            }
            else {
                mEmailToggleIv.setImageResource(R.drawable.icon_toggle_off)
            }

            if (isConsumptionOn) {
                mConsumptionToggleIv.setImageResource(R.drawable.icon_toggle_on)
            }
            else {
                mConsumptionToggleIv.setImageResource(R.drawable.icon_toggle_off)
            }

            if (isIdleOn) {
                mIdleToggleIv.setImageResource(R.drawable.icon_toggle_on)
                mSetTimerInfoTv.visibility = View.VISIBLE

                // These two flags decide which of the four hint texts below is shown.
                val isAmAlertNotExist: Boolean = amHr == null || amHr == -1
                val isPmAlertNotExist: Boolean = pmHr == null || pmHr == -1

                if (isAmAlertNotExist) {
                    mAddAmAlarmContainer.visibility = View.VISIBLE
                    mAmContainer.visibility = View.GONE
                }
                else {
                    mAmContainer.visibility = View.VISIBLE
                    // The !! cannot fail here, because isAmAlertNotExist being false means amHr is
                    // non-null.
                    mAmTv.text = amFormatFullList[amHr!!]
                    mAddAmAlarmContainer.visibility = View.GONE
                }

                if (isPmAlertNotExist) {
                    mAddPmAlarmContainer.visibility = View.VISIBLE
                    mPmContainer.visibility = View.GONE
                }
                else {
                    mPmContainer.visibility = View.VISIBLE
                    mPmTv.text = pmFormatFullList[pmHr!!]
                    mAddPmAlarmContainer.visibility = View.GONE
                }

                // Example: amHr = null and pmHr = 2 takes the second branch, which shows "by "
                // plus pmFormatShortList[2].
                if (isAmAlertNotExist && isPmAlertNotExist) {
                    mSetTimerInfoTv.text = getString(R.string.idle_notification_hint, getString(R.string.idle_notification_generic_alarm))
                }
                else if (isAmAlertNotExist && !isPmAlertNotExist) {
                    mSetTimerInfoTv.text = getString(R.string.idle_notification_hint, "by ${pmFormatShortList[pmHr!!]}")
                }
                else if (isPmAlertNotExist && !isAmAlertNotExist) {
                    mSetTimerInfoTv.text = getString(R.string.idle_notification_hint, "by ${amFormatShortList[amHr!!]}")
                }
                else {
                    // When both alarms are set, the hint joins both short labels.
                    val alarmHint: String = "${amFormatShortList[amHr!!]}, 或者 ${pmFormatShortList[pmHr!!]}"
                    mSetTimerInfoTv.text = getString(R.string.idle_notification_hint, alarmHint)
                }
            }
            else {
                // Turning idle off only hides the alarm rows and the hint. amHr and pmHr are still
                // kept and still saved.
                mIdleToggleIv.setImageResource(R.drawable.icon_toggle_off)
                mAddAmAlarmContainer.visibility = View.GONE
                mAddPmAlarmContainer.visibility = View.GONE
                mAmContainer.visibility = View.GONE
                mPmContainer.visibility = View.GONE
                mSetTimerInfoTv.visibility = View.GONE
            }
        }
        else {
            // With push off, the email, idle and consumption rows and the timer hint are all
            // hidden.
            mPushToggleIv.setImageResource(R.drawable.icon_toggle_off)
            mEmailContainer.visibility = View.GONE
            mIdleContainer.visibility = View.GONE
            mConsumptionContainer.visibility = View.GONE
            mSetTimerInfoTv.visibility = View.GONE
        }
    }

    private fun loadData() {
        isNotificationOn = mProfileData.isTurnOnNotification
        isEmailOn = mProfileData.isTurnOnEmail
        isIdleOn = mProfileData.isTurnOnIdle
        isConsumptionOn = mProfileData.isTurnOnConsumption

        amHr = mProfileData.amNotification
        pmHr = mProfileData.pmNotification

        // Idle reminders make no sense without any alarm time set
        if (amHr == null || amHr == -1) {
            // Example: amHr = -1 and pmHr = null forces isIdleOn to false. The forced value is
            // what gets saved on back unless the user turns idle on again.
            if (pmHr == null || pmHr == -1) {
                isIdleOn = false
            }
        }
    }

    /**
     * Only the hour matching isSetAm is applied, and the other parameter is ignored. Passing null
     * clears that alarm, which brings its add button back.
     */
    override fun onSaveNotification(amHr: Int?, pmHr: Int?, isSetAm: Boolean) {
        Timber.d("onSaveNotification: $amHr, $pmHr, $isSetAm")
        if (isSetAm) {
            this.amHr = amHr
        }
        else {
            this.pmHr = pmHr
        }

        setUpView()
    }

    /**
     * Builds the hardware component and injects the presenter. mView is then set so that presenter
     * callbacks reach this activity.
     */
    override fun injectComponent() {
        DaggerHardwareComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .hardwareDeviceModule(HardwareDeviceModule())
                .build()
                .inject(this)
        mPresenter.mView = this
    }

    /**
     * The activity finishes whether the save succeeded or not.
     */
    override fun onEditProfileResult(result: Boolean) {
        finish()
    }

    /**
     * super is not called, so back does not close the screen directly. Closing waits for the
     * presenter's onEditProfileResult callback.
     */
    override fun onBackPressed() {
        mProfileData.isTurnOnNotification = isNotificationOn
        mProfileData.isTurnOnEmail = isEmailOn
        mProfileData.isTurnOnIdle = isIdleOn
        mProfileData.isTurnOnConsumption = isConsumptionOn

        mProfileData.amNotification = amHr
        mProfileData.pmNotification = pmHr
        mPresenter.editProfileNotification(mProfileData)
    }
}
