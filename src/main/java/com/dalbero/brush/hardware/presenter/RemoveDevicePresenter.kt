/*
 * Deletes a device through the REST service. After a network check it shows a loading state and
 * subscribes to the delete call through execute, bound to the view lifecycle. On the emitted
 * boolean it hides loading and passes the result to the view.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.RemoveDeviceView
import com.dalbero.brush.hardware.service.HardwareRestService
import javax.inject.Inject

/**
 * Presenter for removing device
 */
class RemoveDevicePresenter  @Inject internal constructor(): BasePresenter<RemoveDeviceView>() {

    private val TAG = RemoveDevicePresenter::class.java.simpleName

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    fun deleteDevice(deviceId: String) {

        // Check network first
        if (!checkNetWork()) return

        // Loading is shown only after the network check passes, so a call made while offline
        // leaves the view unchanged.
        mView.showLoading()

        execute(hardwareRestService.deleteDevice(deviceId), object :
                BaseSubscriber<Boolean>(mView) {

            override fun onNext(t: Boolean) {

                mView.hideLoading()
                mView.onRemoveDeviceResult(t)

            }
        }, lifecycleProvider)

    }



}
