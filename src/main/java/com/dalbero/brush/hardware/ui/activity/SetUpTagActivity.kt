/*
 * Drives the setup screen for sensor tags: once location permission is granted it asks the
 * presenter to scan, and it registers each newly found tag through the presenter. After a
 * registration result, a return to the screen, or the closing of the profile dialog, it rebuilds
 * the tag list from GlobalCache and pairs each sensor with its cached profile. Once any sensor has
 * a linked profile, it enables the Next button and sets a success result. Scan errors lead to a
 * permission request, the location settings, a Bluetooth enable request, or an error dialog.
 * Returning from those settings screens starts the scan again. mTagList is the shared state that
 * keeps a tag from being registered twice.
 */
package com.dalbero.brush.hardware.ui.activity

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.widgets.DefaultLottieAnimationListener
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.data.protocol.FoundDevice
import com.dalbero.brush.hardware.data.protocol.SensorProfileData
import com.dalbero.brush.hardware.exception.DeviceAlreadyExistException
import com.dalbero.brush.hardware.exception.ScanBleExceptionType
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.SetUpTagPresenter
import com.dalbero.brush.hardware.presenter.view.SetUpTagView
import com.dalbero.brush.hardware.service.mapper.DeviceMapper
import com.dalbero.brush.hardware.ui.adapter.SetupTagAdapter
import com.dalbero.brush.hardware.ui.fragment.SetupTrackerProfileBottomSheetDialogFragment
import com.dalbero.brush.provider.cache.GlobalCache

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

class SetUpTagActivity(
) : BaseMvpActivity<SetUpTagPresenter>(), SetUpTagView, DialogInterface.OnDismissListener {
    /**
     * Created in setUpRecyclerView during onCreate, so it exists before loadData first runs in
     * onResume.
     */
    private lateinit var mTagAdapter: SetupTagAdapter
    /**
     * Replaced by each non-empty reload. onScanTagResult checks it to skip tags that are already
     * registered, so it stays empty until the cache returns at least one sensor.
     */
    private var mTagList: MutableList<SensorProfileData> = ArrayList()
    /**
     * Compared with currentAnimationIndex to choose the single-press animation.
     */
    private var ANIMATION_STEP_0 = 0
    /**
     * Both request codes are handled by onActivityResult, which restarts the scan for either one.
     */
    private val REQUEST_ENABLE_BT = 1
    private val REQUEST_ENABLE_LOCATION = 2
    private val ANIMATION_STEP_1 = 1
    private val ANIMATION_STEP_2 = 2
    /**
     * Switches between 0 and 1 each time the Lottie animation repeats.
     */
    private var currentAnimationIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_tag)
        initView()
    }

    private fun loadMockData() {
        Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe() {

            }
    }

    private fun loadMockSensorData() {
        Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe() {
                val device = FoundDevice(
                    "F3:3D:CA:73:F8:15",
                    deviceType = DeviceType.SENSOR,
                    tagName = "PRO"
                )
                onScanTagResult(
                    device
                )
            }
    }

    /**
     * Any earlier scan is stopped before startScanTag asks for permissions and begins a new scan,
     * so scanning runs only between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        mPresenter.stopScan()
        startScanTag()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the cache each time the screen returns to the foreground.
        loadData()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.stopScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // resultCode is ignored, so the scan restarts even if the user declined. If Bluetooth
            // or location is still off, the presenter reports the error again and the same prompt
            // comes back.
            REQUEST_ENABLE_BT, REQUEST_ENABLE_LOCATION -> startScanTag()

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun initView() {

        // Next only closes the screen. The result the caller sees was set earlier by enableNextBtn
        // or onDismiss.
        findViewById<Button>(R.id.mNextBtn).setOnClickListener {
            finish()
        }

        setUpRecyclerView()
    }

    private fun initAnimation() {

        findViewById<LottieAnimationView>(R.id.mTagImageAnimationIv).playAnimation()
        findViewById<LottieAnimationView>(R.id.mTagImageAnimationIv).addAnimatorListener(object : DefaultLottieAnimationListener() {

            override fun onAnimationRepeat(animator: Animator?) {
                super.onAnimationRepeat(animator)
                Timber.d("current Animation: $currentAnimationIndex")
                // For example, index 0 becomes 1 and the close-to-phone animation plays, then 1
                // becomes 0 and the single-press animation plays again.
                currentAnimationIndex = (currentAnimationIndex + 1) % 2
                if (currentAnimationIndex == ANIMATION_STEP_0) {
                    findViewById<LottieAnimationView>(R.id.mTagImageAnimationIv).setAnimation(R.raw.sensor_single_press)
                    findViewById<LottieAnimationView>(R.id.mTagImageAnimationIv).playAnimation()
                } else if (currentAnimationIndex == ANIMATION_STEP_1) {
                    findViewById<LottieAnimationView>(R.id.mTagImageAnimationIv).setAnimation(R.raw.sensor_close_to_phone)
                    findViewById<LottieAnimationView>(R.id.mTagImageAnimationIv).playAnimation()
                }
            }
        })
    }

    /**
     * Rebuilds the list from the cached sensors. A null or empty sensor list leaves the animation,
     * the list and the Next button unchanged.
     */
    private fun loadData() {
        Timber.d("loaddata")
        val sensorList = GlobalCache.getCacheSensorList()
        val cacheProfileList = GlobalCache.getCacheProfileList()
        if (sensorList != null) {
            var isTagLinked = false
            val myTagListDataList = sensorList.map { dataTag ->
                val sensorProfileData = SensorProfileData(dataTag)
                // A sensor with an empty profileId counts as unlinked, and its profileData is
                // never assigned.
                if (dataTag.profileId.isNotEmpty()) {
                    // If the profile cache is null, no match is found and profileData is set to
                    // null.
                    val findProfileData = cacheProfileList?.firstOrNull {
                        dataTag.profileId == it.profileId
                    }
                    if (findProfileData != null) {
                        // A single sensor whose profile is found in the cache is enough to mark
                        // the whole list as linked.
                        isTagLinked = true
                    }
                    sensorProfileData.profileData = findProfileData
                }
                sensorProfileData
            }
            // For example, with two cached sensors where only one has a matching cached profile,
            // the list is shown and Next is enabled. With two sensors and no matches, the list is
            // shown but Next stays disabled.
            if (myTagListDataList.isNotEmpty()) {
                mTagList = myTagListDataList.toMutableList()
                switchViewFromAnimationToDevice()
                mTagAdapter.setData(mTagList)

                if (isTagLinked) {
                    enableNextBtn()
                }
            }
        }
    }

    private fun switchViewFromAnimationToDevice() {
        findViewById<LinearLayout>(R.id.mAnimationContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mDeviceContainer).visibility = View.VISIBLE
    }


    private fun setUpRecyclerView() {
        findViewById<RecyclerView>(R.id.mTagRv).layoutManager = LinearLayoutManager(this)
        mTagAdapter = SetupTagAdapter(this)
        findViewById<RecyclerView>(R.id.mTagRv).adapter = mTagAdapter
        // Tapping a row opens the profile bottom sheet for that sensor.
        mTagAdapter. setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<SensorProfileData> {
            override fun onItemClick(item: SensorProfileData, position: Int) {
                setUpTrackerProfile(item)
            }
        })
    }

    private fun setUpTrackerProfile(sensorProfileData: SensorProfileData) {
        val fragment =
            SetupTrackerProfileBottomSheetDialogFragment.newInstance()
        // The data and the dismiss listener are attached right after show. Closing the sheet calls
        // onDismiss, which reloads the list.
        fragment.show(supportFragmentManager, "SetupTrackerProfileBottomDialogFragment")
        fragment.setCurrentData(sensorProfileData)
        fragment.setOnDismissListener(this)
    }

    @SuppressLint("CheckResult")
    private fun startScanTag() {
        // If the permission is refused, or the request fails, the activity closes instead of
        // scanning.
        getRxPermission()
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe({ granted ->
                if (granted) {
                    // At least one permission is granted
                    Timber.d("granted: $granted")
                    mPresenter.scanTag()
                } else {
                    Timber.d("scan request permission fail")
                    finish()
                }
            }, { throwable ->
                Timber.d("scan request permission ${throwable.message}")
                finish()
            })
    }


    private fun enableNextBtn() {
        // Sets the success result code that the caller receives when the activity finishes.
        setResult(HardwareConstant.INTENT_RESULT_SETUP_SUCCESS)
        findViewById<Button>(R.id.mNextBtn).isEnabled = true
    }

    private fun enableBle() {
        // ask the user to turn Bluetooth on
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }

    private fun enableLocation() {
        // open the location settings screen
        val enableBtIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_LOCATION)
    }
    override fun injectComponent() {
        // Builds the Dagger component with the REST and device modules and injects mPresenter. The
        // view is then assigned so the presenter's callbacks reach this activity, which must be
        // done before any scan runs.
        DaggerHardwareComponent.builder()
            .activityComponent(mActivityComponent)
            .hardwareRestModule(HardwareRestModule())
            .hardwareDeviceModule(HardwareDeviceModule())
            .build()
            .inject(this)
        mPresenter.mView = this
    }

    override fun onScanTagResult(tag: FoundDevice) {

        Timber.d("onScanTagResult: $tag")
        // The MAC address is converted to the same id format used by sensorData.id, so the lookup
        // below compares like values.
        val deviceId: String = DeviceMapper.convertMacAddressToDeviceId(tag.macAddress)
        Timber.d("currentTagList: $mTagList")
        val myTagListData = mTagList.find { deviceId == it.sensorData.id }
        // Only tags that were absent from the last reload are registered. If registration fails
        // with DeviceAlreadyExistException, onError below only logs it.
        if (myTagListData == null) {
            mPresenter.registerTag(deviceId, tag.tagName, tag.deviceType)
        } else {
            Timber.d("already in list, no need to register again: deviceId: $deviceId")
        }

    }

    override fun onScanTagError(scanBleExceptionType: ScanBleExceptionType) {
        Timber.d("onScanTagError: ${scanBleExceptionType.name}")
        // Each error type leads to its own recovery path. Any other type is only logged.
        when (scanBleExceptionType) {
            ScanBleExceptionType.LOCATION_PERMISSION_NOT_GRANTED -> {
                // Asks for permission again. A refusal closes the activity.
                startScanTag()
                return
            }
            ScanBleExceptionType.LOCATION_SERVICES_NOT_ENABLED -> {
                enableLocation()
                return
            }
            ScanBleExceptionType.BLUETOOTH_NOT_AVAILABLE -> {
                // Bluetooth is unavailable rather than just turned off, so no settings screen is
                // opened.
                showErrorDialog(getString(R.string.check_bluetooth))
                return
            }
            ScanBleExceptionType.BLUETOOTH_NOT_ENABLED -> {
                enableBle()
                return
            }
            else -> return
        }
    }

    override fun onRegisterTagResult(result: Boolean) {
        Timber.d("onRegisterTagResult: $result")
        // Reloads whatever the result, because the list is read from the cache and not from the
        // registration response.
        loadData()
    }


    override fun onDismiss(dialog: DialogInterface?) {
        // Sets result 102 on every close. loadData can then override it: if any sensor is still
        // linked after the reload, enableNextBtn replaces 102 with the success code.
        setResult(102)
        loadData()
    }

    override fun onError(message: String?, errorCode: Int, e: Throwable?) {
        // This exception means the tag is already registered, so no error is shown. All other
        // errors go to the base handling.
        if (e!= null && e is DeviceAlreadyExistException)
            Timber.d("No need to handle this.")
        else {
            super.onError(message, errorCode, e)
        }
    }

}
