/*
 * Sends a profile through the service's editProfileNotification request for
 * ProfileNotificationView, skipping the request when checkNetWork is false. The service's Boolean
 * is reported through onEditProfileResult, the same callback name ProfileDetailPresenter uses for
 * general profile edits.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.ProfileNotificationView
import com.dalbero.brush.hardware.service.HardwareRestService

import javax.inject.Inject

class ProfileNotificationPresenter @Inject constructor(): BasePresenter<ProfileNotificationView>() {

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    private val TAG: String = ProfileNotificationPresenter::class.java.simpleName

    fun editProfileNotification(profileData: ProfileData) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.editProfileNotification(
            profileData = profileData),
            object: BaseSubscriber<Boolean>(mView) {
                // Loading is hidden before the result is reported, so the view reacts with the
                // indicator already gone.
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    mView.onEditProfileResult(t)
                }
            }, lifecycleProvider
        )
    }

}
