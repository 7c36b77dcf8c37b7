/*
 * Deletes or edits a profile for ProfileDetailView via HardwareRestService. Each method checks the
 * network, shows loading, runs one request through execute, and hides loading in onNext before
 * reporting the Boolean or upload result. Editing with an image is a two-step chain: the image is
 * uploaded, its returned URL is stored on the profile, and editProfile then sends the updated
 * profile.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.ProfileDetailView
import com.dalbero.brush.hardware.service.HardwareRestService

import javax.inject.Inject

class ProfileDetailPresenter @Inject constructor(): BasePresenter<ProfileDetailView>() {

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    private val TAG: String = ProfileDetailPresenter::class.java.simpleName

    fun deleteProfile(profileId: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.deleteProfile(
            profileId = profileId),
            object: BaseSubscriber<Boolean>(mView) {
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    mView.onRemoveProfileResult(t)
                }
            }, lifecycleProvider
        )
    }

    /**
     * Mutates the caller's profileData. If the upload fails, onNext never runs, so the profile
     * keeps its old URL and editProfile is not called.
     */
    fun editProfileWithImage (profileData: ProfileData, imageString: String) {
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
                    editProfile(profileData)
                }
            }, lifecycleProvider)
    }

    /**
     * Called directly, or from editProfileWithImage once profileImageUrl holds the uploaded URL.
     */
    fun editProfile(profileData: ProfileData) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.editProfile(
            profileData = profileData),
            object: BaseSubscriber<Boolean>(mView) {
                override fun onNext(t: Boolean) {
                    mView.hideLoading()
                    mView.onEditProfileResult(t)
                }
            }, lifecycleProvider
        )
    }
}
