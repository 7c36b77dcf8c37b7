/*
 * Sends dentist invitations or accepts an invite code through HardwareRestService, showing the
 * view's loading indicator before each request and hiding it in onNext. Both methods report to the
 * same onInviteDentistResult callback, so the callback alone does not tell the view which request
 * finished. A false checkNetWork result ends either call before any view or service call.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.InviteDentistView
import com.dalbero.brush.hardware.service.HardwareRestService

import javax.inject.Inject

class InviteDentistPresenter @Inject constructor(): BasePresenter<InviteDentistView>() {

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    private val TAG: String = InviteDentistPresenter::class.java.simpleName

    fun acceptCode (code: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.acceptCode(
            code = code),
            object: BaseSubscriber<Boolean>(mView) {
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    // The Boolean from the service is passed through unchanged as isSuccess.
                    mView.onInviteDentistResult(isSuccess = t)
                }

            }, lifecycleProvider
        )
    }

    /**
     * Nullable fields are forwarded unchanged in this positional order, which must match the
     * service method's parameter order.
     */
    fun inviteDentist(name: String?,
                      address: String?,
                      city: String?,
                      dentistName: String?,
                      dentistEmail: String?,
                      dentistPhone: String?) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.inviteDentist(
            name,
            address,
            city,
            dentistName,
            dentistEmail,
            dentistPhone),
            object: BaseSubscriber<Boolean>(mView) {
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    mView.onInviteDentistResult(isSuccess = t)
                }

            }, lifecycleProvider
        )
    }
}
