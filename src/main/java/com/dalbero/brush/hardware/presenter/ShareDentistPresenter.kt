/*
 * Binds the user to a chosen dental provider through the REST service. It shows a loading state
 * while the request runs and gives the boolean outcome to the view once it arrives.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.ShareDentistView
import com.dalbero.brush.hardware.service.HardwareRestService
import javax.inject.Inject

/**
 * Presenter for sharing select dentist
 */
class ShareDentistPresenter @Inject internal constructor(): BasePresenter<ShareDentistView>() {

    private val TAG = ShareDentistPresenter::class.java.simpleName

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    /**
     * Only providerId is required. The name, street and city may be null and are forwarded to
     * bindProviderUser unchanged.
     */
    fun shareDentist(providerId: String, name: String?, street: String?, city: String?) {

        // Check network first
        if (!checkNetWork()) return

        // Loading is shown only after the network check passes, and onNext hides it before
        // reporting the result.
        mView.showLoading()

        execute(hardwareRestService.bindProviderUser(providerId, name, street, city),
                object : BaseSubscriber<Boolean>(mView) {

                    override fun onNext(t: Boolean) {

                        mView.hideLoading()
                        mView.onShareDentistResult(t)

                    }
                }, lifecycleProvider)
    }

}
