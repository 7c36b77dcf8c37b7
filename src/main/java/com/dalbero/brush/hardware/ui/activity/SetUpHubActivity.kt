/*
 * Runs the hub setup screen. It asks for location permission, has the presenter scan for a hub
 * over BLE, and has BleService connect to the first MAC address found. Once connected, it sends
 * the Wi-Fi credentials and user id, and it registers the hub when the service reports success.
 * Progress arrives on two paths: presenter callbacks (scan result, scan error, registration,
 * error) and UISetupHubEvent messages posted on RxBus. The shared macAddress is set by the scan
 * result, read when connecting and registering, and cleared by both error dialogs. onStop stops
 * scanning and resets the service, and onResume redraws the hub list from GlobalCache.
 */
package com.dalbero.brush.hardware.ui.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.rx.rxbus.SetupHubType
import com.dalbero.brush.base.rx.rxbus.UISetupHubEvent
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.ble.BleRequestDataType
import com.dalbero.brush.hardware.ble.BleService
import com.dalbero.brush.hardware.ble.BleServiceRequestType
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.data.protocol.SetupHubResponse
import com.dalbero.brush.hardware.data.protocol.SetupHubResponseType
import com.dalbero.brush.hardware.exception.DeviceAlreadyExistException
import com.dalbero.brush.hardware.exception.ScanBleExceptionType
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.SetUpHubPresenter
import com.dalbero.brush.hardware.presenter.view.SetUpHubView
import com.dalbero.brush.hardware.service.mapper.DeviceMapper
import com.dalbero.brush.hardware.ui.adapter.HubAdapter
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.cache.MockData
import com.dalbero.brush.provider.sp.SharedPreferencesHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_setup_hub.*

import org.jetbrains.anko.startService

import timber.log.Timber

class SetUpHubActivity : BaseMvpActivity<SetUpHubPresenter>(), SetUpHubView {
    private var ANIMATION_STEP_0: Int = 0

    private var mGoToWifiDialog: MaterialDialog? = null
    private var mRetryDialog: MaterialDialog? = null
    /**
     * Replaced as a whole by fresh copies of the GlobalCache hub list in loadData and
     * onRegisterHubResult, then handed to the adapter.
     */
    private var mHubList: MutableList<HubData> = mutableListOf()
    private lateinit var mHubAdapter: HubAdapter

    private var currentAnimationIndex = 0
    /**
     * Filled from intent extras in initView and only read again in sendMessage, when the
     * credentials are packed into the F2 command.
     */
    private var wifiSSID = ""
    private var wifiPassword = ""
    /**
     * Empty until onScanHubResult stores the scanned hub; both error dialogs reset it to empty
     * before the user leaves or rescans.
     */
    private var macAddress = ""

    /**
     * Both request codes are handled in onActivityResult, and each one simply restarts the scan.
     */
    private val REQUEST_ENABLE_BT = 1
    private val REQUEST_ENABLE_LOCATION = 2
    private val ANIMATION_STEP_1 = 1

    /**
     * initView has to run first. It reads the extras and creates mHubAdapter, which loadData in
     * onResume relies on; the RxBus subscription is then in place before the scan can lead to BLE
     * events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_hub)
        initView()
        registerRxEvent()
        startScanHub()
    }

    /**
     * Waits five seconds on the main thread, seeds the cache with mock hubs, and redraws the list
     * through loadData.
     */
    private fun loadMockData() {
        Observable.timer(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                MockData.initMockHubData()
                loadData()
            }
    }

    private fun initView() {
        wifiSSID = intent.getStringExtra("wifi_name")
        wifiPassword = intent.getStringExtra("wifi_password")
        Timber.d("wifiSSID: $wifiSSID")

        // Finishing returns whatever result code was last set: success from enableNextBtn, or the
        // default if none was set.
        mNextBtn.setOnClickListener {
            finish()
        }

        setUpRecyclerView()

    }

    private fun setUpRecyclerView() {
        mHubRv.layoutManager = LinearLayoutManager(this)

        mHubAdapter = HubAdapter(this)
        mHubRv.adapter = mHubAdapter
    }

    @SuppressLint("CheckResult")
    private fun registerRxEvent() {
        // bindToLifecycle ends this subscription with the activity, so events posted after it is
        // gone do not touch its views.
        RxBus.instance.register(UISetupHubEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe {
                Timber.d("registerRxEvent: ${it.setupHubType}")
                when (it.setupHubType) {
                    SetupHubType.SETUP_HUB_SUCCESS -> {
                        // Registers the hub under the id derived from the scanned macAddress, with
                        // an empty name, and then resets the BLE service, because the Wi-Fi setup
                        // step is done.
                        mPresenter.registerHub(
                            deviceId = DeviceMapper.convertMacAddressToDeviceId(macAddress),
                            deviceName = ""
                        )

                        startCommand(BleServiceRequestType.RESET)
                    }
                    SetupHubType.SETUP_HUB_FAIL -> {
                        // For fail events the parameter must be a SetupHubResponse; any other type
                        // makes this cast throw ClassCastException.
                        val response = it.parameter as SetupHubResponse
                        // Only a Wi-Fi error whose type DeviceMapper classes as an auth failure
                        // ends in the dialog that closes the screen; every other failure offers a
                        // retry.
                        if (response.responseType == SetupHubResponseType.WIFI_ERROR
                            && DeviceMapper.isWifiErrorDueToAuthFail(response.wifiErrorResponseType)
                        ) {
                            showGoToWifiDialog(getString(R.string.check_wifi_and_pwd))
                        } else {
                            showRetryDialog(null)
                        }
                    }
                    SetupHubType.SETUP_HUB_CONNECTED -> {
                        mModeTv.text = getString(R.string.activity_setup_hub_binding_mode)
                        mNewDeviceModeTv.text = getString(R.string.activity_setup_hub_binding_mode)
                        // Credentials are sent only after the connection is confirmed, so the F2
                        // command is never started before connect() has succeeded.
                        sendMessage()
                    }
                    SetupHubType.SETUP_HUB_DISCONNECTED -> {
                        showRetryDialog(null)
                    }
                }

            }
    }

    private fun loadData() {
        // A null or empty cache leaves the screen as it is, so the animation view stays until at
        // least one hub exists.
        GlobalCache.getCacheHubList()?.toMutableList()?.let {
            if (it.isNotEmpty()) {
                mHubList = it

                switchViewFromAnimationToDevice()

                mProgressIv.playAnimation()
                mProgressIv.visibility = View.VISIBLE
                mHubAdapter.setData(mHubList)
                enableNextBtn()
            }
        }
    }

    private fun switchViewFromAnimationToDevice() {
        mAnimationContainer.visibility = View.GONE
        mDeviceContainer.visibility = View.VISIBLE
        // For example, with 3 cached hubs this reads the devices_capital string followed by "
        // (3)".
        mDevicesCountTv.text = "${getString(R.string.devices_capital)} (${mHubList.size})"
    }

    @SuppressLint("CheckResult")
    private fun startScanHub() {
        // Both location permissions are needed for the BLE scan; a denial or an error from the
        // request closes the screen.
        getRxPermission()
            .request(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe(
                { granted ->
                    if (granted) {
                        Timber.d("granted: $granted")

                        mModeTv.text = getString(R.string.activity_setup_hub_searching_mode)
                        mNewDeviceModeTv.text = getString(R.string.activity_setup_hub_searching_mode)

                        // The spinner is shown again only when the device list is visible, since
                        // the animation container stays up until the first hub exists.
                        if (mDeviceContainer.visibility == View.VISIBLE) {
                            mProgressIv.visibility = View.VISIBLE
                            mProgressIv.playAnimation()
                        }

                        mPresenter.scanHub()
                    } else {
                        Timber.d("scan request permission fail")
                        finish()


                    }
                },
                {
                    Timber.d("scan request permission ${it.message}")
                    finish()
                })
    }

    private fun enableBle() {
        val enableBtIntent =
            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }

    private fun enableLocation() {
        MaterialDialog(this).show {
            title(R.string.error_generic_title)
            message(text = getString(R.string.enable_ble))
            positiveButton(R.string.ok) {
                val enableBtIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_LOCATION)
            }
        }
    }

    private fun enableNextBtn() {
        // Sets the success result as soon as any hub is listed, so the Next button, which only
        // calls finish, reports success.
        setResult(HardwareConstant.INTENT_RESULT_SETUP_SUCCESS)

        mNextBtn.isEnabled = true
    }

    private fun connect() {
        Timber.d("connect")
        startCommand(BleServiceRequestType.CONNECT, macAddress)
    }

    private fun disconnect() {
        Timber.d("disconnect")
        startCommand(BleServiceRequestType.DISCONNECT)
    }

    private fun sendMessage() {
        Timber.d("sendMessage")
        startCommand(
            BleServiceRequestType.F2_COMMAND,
            DeviceMapper.prepareSetupHubRequest(
                wifiSSID,
                wifiPassword,
                SharedPreferencesHelper.userId
            )
        )
    }

    private fun startCommand(
        bleServiceRequestType: BleServiceRequestType,
        requestParameter: Any? = null
    ) {
        Timber.d("startCommand : mContext.startService")
        // With no parameter, only the request type extra is sent; the enum names serve as the
        // extra keys BleService receives.
        if (requestParameter == null) {
            startService<BleService>(BleRequestDataType.BLE_REQUEST_TYPE.name to bleServiceRequestType)
        } else {
            startService<BleService>(
                BleRequestDataType.BLE_REQUEST_TYPE.name to bleServiceRequestType,
                BleRequestDataType.BLE_REQUEST_PARAMETER.name to requestParameter
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The result code is ignored. If the user declined, the rescan reports the same scan
            // error again and the prompt comes back.
            REQUEST_ENABLE_BT, REQUEST_ENABLE_LOCATION -> startScanHub()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun injectComponent() {
        DaggerHardwareComponent.builder()
            .activityComponent(mActivityComponent).hardwareRestModule(HardwareRestModule())
            .hardwareDeviceModule(HardwareDeviceModule())
            .build().inject(this)

        mPresenter.mView = this
    }

    /**
     * Takes the first hub found. It stops the scan so later results cannot start a second
     * connection, then shows the pairing mode and connects.
     */
    override fun onScanHubResult(macAddress: String) {
        Timber.d("onScanHubResult: $macAddress")
        this.macAddress = macAddress
        val deviceId = DeviceMapper.convertMacAddressToDeviceId(macAddress)
        Timber.d("onScanHubResult: deviceId: $deviceId")

        mPresenter.stopScan()

        mModeTv.text = getString(R.string.activity_setup_hub_paring_mode)
        mNewDeviceModeTv.text = getString(R.string.activity_setup_hub_paring_mode)

        connect()
    }

    override fun onScanHubError(scanBleExceptionType: ScanBleExceptionType) {
        Timber.d("onScanHubError: ${scanBleExceptionType.name}")
        when (scanBleExceptionType) {
            ScanBleExceptionType.BLUETOOTH_NOT_AVAILABLE -> {
                showErrorDialog(getString(R.string.check_bluetooth))
            }
            ScanBleExceptionType.LOCATION_PERMISSION_NOT_GRANTED -> {
                // Goes back through the permission request, which closes the screen if the
                // permission is still denied.
                startScanHub()
            }
            ScanBleExceptionType.BLUETOOTH_NOT_ENABLED -> {
                enableBle()
            }
            ScanBleExceptionType.LOCATION_SERVICES_NOT_ENABLED -> {
                enableLocation()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        loadData()
    }

    override fun onStop() {
        super.onStop()

        // Leaving the screen stops scanning and resets the BLE service, so a setup still in
        // progress is dropped instead of carrying on in the background.
        mPresenter.stopScan()
        startCommand(BleServiceRequestType.RESET)
    }

    override fun onRegisterHubResult(result: Boolean) {
        Timber.d("onRegisterHubResult: $result")
        // The result flag is not checked; the list comes straight from GlobalCache, and the !!
        // throws if the cache is null.
        mHubList = GlobalCache.getCacheHubList()!!.toMutableList()
        mHubAdapter.setData(mHubList)

        switchViewFromAnimationToDevice()

        mModeTv.text = getString(R.string.activity_setup_hub_success)
        mNewDeviceModeTv.text = getString(R.string.activity_setup_hub_success)
        mProgressIv.pauseAnimation()
        mProgressIv.visibility = View.INVISIBLE
        enableNextBtn()

        // Starts scanning again after a success, so more hubs can be added in the same session.
        startScanHub()

    }

    override fun onError(message: String?, errorCode: Int, e: Throwable?) {
        // A hub that is already registered is ignored; any other error shows the retry dialog with
        // the given message, or the generic one when the message is null.
        if (e != null && e is DeviceAlreadyExistException) {
            Timber.d("No need to handle this.")
        } else {
            showRetryDialog(message)
        }
    }

    private fun showRetryDialog(message: String?) {
        // Shows at most one retry dialog; further failures while it is open are dropped.
        mRetryDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        mRetryDialog = MaterialDialog(this).apply {
            cancelable(false)
            cancelOnTouchOutside(false)
            title(R.string.error_generic_title)
            if (message != null) {
                message(text = message)
            } else {
                message(R.string.error_generic_message)
            }
            positiveButton(R.string.retry) {
                // Retry clears the stored hub, so the next scan result picks the address afresh.
                macAddress = ""
                startScanHub()
            }
            show()
        }
    }

    private fun showGoToWifiDialog(message: String?) {
        mGoToWifiDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        // Closes an open retry dialog first, so only the Wi-Fi dialog stays; it cannot be
        // cancelled, so the user has to go back and fix the credentials.
        mRetryDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        mGoToWifiDialog = MaterialDialog(this).apply {
            cancelable(false)
            cancelOnTouchOutside(false)
            title(R.string.error_generic_title)
            if (message != null) {
                message(text = message)
            } else {
                message(R.string.error_generic_message)
            }
            positiveButton(text = getString(R.string.check_wifi)) {
                macAddress = ""
                // Sets the failure result before finishing, which overrides any success set
                // earlier by enableNextBtn.
                setResult(HardwareConstant.INTENT_RESULT_SETUP_FAIL)
                finish()
            }
            show()
        }
    }
}
