/*
 * Offers tag discovery and registration for the view. scanTag starts a Bluetooth LE scan kept in
 * scanDisposable, which stopScan can end. Every found device is handed to the view whole, and scan
 * failures are mapped into errors. registerTag checks the network and then registers the chosen
 * tag, with its type, through the REST service, showing loading until the result arrives.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.SetUpTagView
import com.dalbero.brush.hardware.service.HardwareDeviceService
import com.dalbero.brush.hardware.service.HardwareRestService
import com.dalbero.brush.hardware.service.mapper.DeviceMapper
import com.polidea.rxandroidble2.exceptions.BleScanException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

class SetUpTagPresenter @Inject internal constructor(): BasePresenter<SetUpTagView>() {

    @Inject
    lateinit var hardwareDeviceService: HardwareDeviceService

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    private var scanDisposable: Disposable? = null

    fun scanTag() {
        // Subscription happens on the io scheduler and callbacks run on the main thread. Each
        // found tag hides loading before it is reported, so the first result clears any spinner.
        // Completion does nothing.
        scanDisposable = hardwareDeviceService.scanTag()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { foundDevice ->
                            mView.hideLoading()
                            mView.onScanTagResult(foundDevice)
                        },
                        { throwable ->
                            Timber.d("scanTag: $throwable")
                            // BLE scan errors are turned into a view error through DeviceMapper
                            // using their reason. Other errors fall back to onError with the
                            // message, or an empty string when the message is null.
                            if (throwable is BleScanException) {
                                mView.onScanTagError(
                                        DeviceMapper.mapBleScanExceptionToError(throwable.reason)
                                )
                            } else {
                                mView.onError(throwable.message ?: "", 0)
                            }
                        },
                        { }
                )
    }

    fun stopScan() {
        // Disposes only an existing, undisposed scan, so extra or early calls to stopScan do
        // nothing.
        if (scanDisposable != null && scanDisposable?.isDisposed == false) {
            scanDisposable?.dispose()
        }
    }

    fun registerTag(deviceId: String, deviceName: String, deviceType: DeviceType) {

        // Check network first
        if (!checkNetWork()) return

        // Loading starts only after the network check passes. onNext hides it before passing the
        // boolean result from registerTag to the view.
        mView.showLoading()

        execute(hardwareRestService.registerTag(deviceId, deviceName, deviceType),
                object : BaseSubscriber<Boolean>(mView) {
                    override fun onNext(t: Boolean) {
                        mView.hideLoading()
                        mView.onRegisterTagResult(t)
                    }
                },
                lifecycleProvider
        )
    }

}
