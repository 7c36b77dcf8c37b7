/*
 * Drives the add-profile screen. Each call checks the network, shows loading, runs a
 * HardwareRestService request through execute and reports the success value to AddProfileView.
 * Adding with an image chains two requests: the image is uploaded first, then the profile is added
 * with the returned URL. Failures reach BaseSubscriber, not these onNext handlers.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.AddProfileView
import com.dalbero.brush.hardware.service.HardwareRestService

import javax.inject.Inject

class AddProfilePresenter @Inject constructor(): BasePresenter<AddProfileView>() {

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    private val TAG: String = AddProfilePresenter::class.java.simpleName

    /**
     * Returns early with no view call when checkNetWork is false. After the upload, the returned
     * string is written into the caller's profileData before addProfile runs, so the add request
     * carries the new image URL. addProfile then re-checks the network and shows loading again.
     */
    fun addProfileWithImage (profileData: ProfileData, imageString: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.uploadImage(
            imageString = imageString),
            object : BaseSubscriber<String>(mView){
                override fun onNext(t: String) {
                    mView.hideLoading()
                    mView.onUploadImageResult(true)
                    profileData.profileImageUrl = t
                    addProfile(profileData)
                }
            }, lifecycleProvider)
    }

    fun addProfile(profileData: ProfileData) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.addProfile(
            profileData = profileData),
            object: BaseSubscriber<ProfileData>(mView) {
                override fun onNext(t: ProfileData) {
                    mView.hideLoading()
                    mView.onAddProfileResult(t)
                }
            }, lifecycleProvider
        )
    }
}
