/*
 * Offers three hub operations for the view: a Bluetooth LE scan that reports each found hub by MAC
 * address, Wi-Fi provisioning through the device service, and registration of the hub with the
 * REST backend. The scan subscription is kept in scanDisposable so that stopScan can end it.
 * Provisioning and registration run through execute, bound to lifecycleProvider.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.SetUpHubView
import com.dalbero.brush.hardware.service.HardwareDeviceService
import com.dalbero.brush.hardware.service.HardwareRestService
import com.dalbero.brush.hardware.service.mapper.DeviceMapper
import com.polidea.rxandroidble2.exceptions.BleScanException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

class SetUpHubPresenter @Inject internal constructor(): BasePresenter<SetUpHubView>() {

    @Inject
    lateinit var hardwareDeviceService: HardwareDeviceService

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    /**
     * Holds the subscription from the latest scanHub call and stays null until scanHub first runs.
     */
    private var scanDisposable: Disposable? = null

    fun scanHub() {
        // The scan is subscribed on the io scheduler and its results are delivered on the main
        // thread, so every view callback runs on the main thread. Completion does nothing.
        scanDisposable = hardwareDeviceService.scanHub()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { foundDevice -> mView.onScanHubResult(foundDevice.macAddress) },
                        { throwable ->
                            Timber.d("scanHub: $throwable")
                            // A BLE scan failure carries a reason code that DeviceMapper turns
                            // into a scan error for the view. Any other failure goes to the
                            // generic onError with its message, or an empty string when it has
                            // none.
                            if (throwable is BleScanException) {
                                mView.onScanHubError(
                                        DeviceMapper.mapBleScanExceptionToError(throwable.reason)
                                )
                            } else {
                                mView.onError(throwable.message ?: "", 0)
                            }
                        },
                        { })
    }

    fun stopScan() {
        // Disposes only a scan that exists and is still active, so calling stopScan before
        // scanHub, or twice, does nothing.
        if (scanDisposable != null && scanDisposable?.isDisposed == false) {
            scanDisposable?.dispose()
        }
    }

    fun setUpHub(wifiSSID: String, wifiPassword: String) {
        mView.showLoading()
        // The Wi-Fi credentials are passed to the device service as given, and loading is shown
        // before provisioning starts.
        execute(hardwareDeviceService.setUpHub(wifiSSID, wifiPassword),
                object : BaseSubscriber<String>(mView) {
                    override fun onNext(t: String) {
                        Timber.d("No need to handle setup result here, since we send RxEvent to UI")
                    }
                },
                lifecycleProvider
        )
    }

    fun registerHub(deviceId: String, deviceName: String) {
        // Check network first
        if (!checkNetWork()) return

        // Runs only after the network check passes and hands the boolean registration result
        // straight to the view.
        execute(hardwareRestService.registerHub(deviceId, deviceName),
                object : BaseSubscriber<Boolean>(mView) {
                    override fun onNext(t: Boolean) {
                        mView.onRegisterHubResult(t)
                    }
                },
                lifecycleProvider
        )
    }

}
