/*
 * Each public method sends one hardware REST request for a profile and hands the result to the
 * attached view. Every method first calls checkNetWork and returns at once when it is false.
 * Otherwise it shows loading and runs the request through execute, tied to lifecycleProvider. In
 * onNext it hides loading and calls the matching view callback. editProfileWithImage chains an
 * image upload into editProfile.
 */
package com.dalbero.brush.app.presenter

import com.dalbero.brush.app.presenter.view.HomeProfileDetailView
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.service.HardwareRestService
import javax.inject.Inject
import timber.log.Timber

class HomeProfileDetailPresenter @Inject constructor() : BasePresenter<HomeProfileDetailView>() {
    private val TAG = HomeProfileDetailPresenter::class.java.simpleName

    /**
     * Filled by field injection, so it must be injected before any method here runs; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var hardwareRestService: HardwareRestService

    fun getProfileWeekActivityList(profileIdList: List<String>, weekIndex: Int) {
        if (!checkNetWork()) {
            return
        }
        Timber.d("getProfileWeekActivityList showLoading")
        // Loading is shown only after the network check passes, so the early return leaves no
        // loading state to hide.
        mView.showLoading()
        execute(hardwareRestService.getProfileWeekActivityList(profileIdList, weekIndex, false), object : BaseSubscriber<List<WeekActivityData>>(mView) {
            override fun onNext(t: List<WeekActivityData>) {
                Timber.d("getProfileWeekActivityList hideLoading")
                mView.hideLoading()
                mView.onGetProfileWeekActivityResult(t)
            }
        }, lifecycleProvider)
    }

    fun setProfileGoal(profileGoal: ProfileGoal, profileId: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.setProfileGoal(profileGoal, profileId), object : BaseSubscriber<ProfileGoal>(mView) {
            override fun onNext(t: ProfileGoal) {
                mView.hideLoading()
                mView.onSetProfileGoalResult(t)
            }
        }, lifecycleProvider)
    }

    fun editProfileWithImage(profileData: ProfileData, imageString: String) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        // Two requests run in sequence: the upload first, then editProfile with the returned
        // string as the image URL.
        execute(hardwareRestService.uploadImage(imageString), object : BaseSubscriber<String>(mView) {
            override fun onNext(t: String) {
                mView.hideLoading()
                // Loading is hidden and the upload reported as done before the edit starts.
                // editProfile then shows loading again, and if its own network check fails, the
                // uploaded image is never saved to the profile.
                mView.onUploadImageResult(true)
                // This writes into the caller's ProfileData object, so the caller sees the new URL
                // even when the edit request is not sent.
                profileData.profileImageUrl = t
                editProfile(profileData)
            }
        }, lifecycleProvider)
    }

    fun editProfile(profileData: ProfileData) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.editProfile(profileData), object : BaseSubscriber<Boolean>(mView) {
            override fun onNext(t: Boolean) {
                mView.hideLoading()
                mView.onEditProfileResult(t)
            }
        }, lifecycleProvider)
    }

    fun editProfileTimer(profileData: ProfileData) {
        if (!checkNetWork()) {
            return
        }
        mView.showLoading()
        execute(hardwareRestService.editProfileTimer(profileData), object : BaseSubscriber<Boolean>(mView) {
            override fun onNext(t: Boolean) {
                mView.hideLoading()
                mView.onEditProfileTimerResult(t)
            }
        }, lifecycleProvider)
    }
}
