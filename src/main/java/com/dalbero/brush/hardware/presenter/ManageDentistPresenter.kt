/*
 * Runs three provider requests against HardwareRestService for ManageDentistView, each guarded by
 * checkNetWork and bracketed by showLoading and hideLoading. Every request emits a Boolean that
 * goes to its own view callback, so the view receives only a success value and no list contents.
 * The calls are independent and none triggers another, so after unBindProviderUser the view must
 * request the lists again if it needs them current.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.ManageDentistView
import com.dalbero.brush.hardware.service.HardwareRestService

import javax.inject.Inject

class ManageDentistPresenter @Inject constructor () : BasePresenter<ManageDentistView>() {

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    private val TAG: String = ManageDentistPresenter::class.java.simpleName

    fun getProviderList () {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.getProviderList(),
            object: BaseSubscriber<Boolean>(mView) {
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    mView.onGetProviderList(t)
                }
            }, lifecycleProvider
        )
    }

    /**
     * Calls the service's getBindProviderUserList and reports through onGetProviderUserList.
     */
    fun getProviderUserList () {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.getBindProviderUserList(),
            object: BaseSubscriber<Boolean>(mView) {
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    mView.onGetProviderUserList(t)
                }
            }, lifecycleProvider
        )
    }

    /**
     * providerId is passed as is; an empty value is not rejected here.
     */
    fun unBindProviderUser (providerId: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.unBindProviderUser(
            providerId = providerId),
            object: BaseSubscriber<Boolean>(mView) {
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    mView.onUnBindProviderUserList(t)
                }
            }, lifecycleProvider
        )
    }
}
