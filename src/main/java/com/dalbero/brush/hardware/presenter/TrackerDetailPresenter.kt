/*
 * Drives the tracker detail screen by turning each user action into one HardwareRestService
 * request and passing the outcome to the attached TrackerDetailView. Every public method follows
 * the same order: return early if checkNetWork fails, show loading, run the request through
 * execute with lifecycleProvider, then in onNext hide loading and forward the result to a matching
 * view callback. addProfileWithImage chains two requests: it uploads the image, stores the
 * returned string in profileData.profileImageUrl, then calls addProfile. Only onNext is
 * overridden, so error and completion handling is left to BaseSubscriber.
 */
package com.dalbero.brush.hardware.presenter

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.presenter.view.TrackerDetailView
import com.dalbero.brush.hardware.service.HardwareRestService

import javax.inject.Inject

class TrackerDetailPresenter @Inject constructor() : BasePresenter<TrackerDetailView>(){

    private val TAG : String = TrackerDetailPresenter::class.java.simpleName

    /**
     * Field-injected and lateinit, so calling any method before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var hardwareRestService : HardwareRestService

    fun deleteDevice(deviceId : String){
        if(!checkNetWork()) return
        // Loading is shown only after the network check passes, so an offline call never shows the
        // indicator.
        mView.showLoading()

        execute(hardwareRestService.deleteDevice(deviceId),
                object : BaseSubscriber<Boolean>(mView){
                    override fun onNext(t: Boolean) {
                        mView.hideLoading()
                        mView.onRemoveDeviceResult(t)
                    }
                }, lifecycleProvider)
    }

    fun changeStyle(deviceId: String, tagStyle: TagStyle){
        if(!checkNetWork()) return
        mView.showLoading()

        execute(hardwareRestService.updateTagStyle(deviceId, tagStyle),
                object : BaseSubscriber<Boolean>(mView){
                    override fun onNext(t: Boolean) {
                        mView.hideLoading()
                        mView.onChangeStyleResult(t)
                    }
                }, lifecycleProvider)
    }

    /**
     * The whole profileData is sent, and the Boolean outcome goes to onEditProfileResult.
     */
    fun editProfileTimer(profileData: ProfileData){
        if(!checkNetWork()) return
        mView.showLoading()

        execute(hardwareRestService.editProfileTimer(profileData),
                object : BaseSubscriber<Boolean>(mView){
                    override fun onNext(t: Boolean) {
                        mView.hideLoading()
                        mView.onEditProfileResult(t)
                    }
                }, lifecycleProvider)

    }

    fun addProfileWithImage(profileData: ProfileData, imageString : String){
        if(!checkNetWork()) return
        mView.showLoading()

        // Upload the image first, then add the profile with the returned image URL
        execute(hardwareRestService.uploadImage(imageString),
                object : BaseSubscriber<String>(mView){
                    override fun onNext(t: String) {
                        // Loading is hidden here and then shown again by addProfile, so the
                        // indicator briefly toggles between the two requests.
                        mView.hideLoading()
                        // This changes the caller's profileData in place, so the URL stays set
                        // even if the later addProfile request never runs or fails.
                        profileData.profileImageUrl = t
                        // addProfile repeats the network check, so an upload can succeed without a
                        // profile being added or onAddProfileResult being called.
                        addProfile(profileData)
                    }
                }, lifecycleProvider)
    }

    fun addProfile(profileData: ProfileData){
        if(!checkNetWork()) return
        mView.showLoading()

        execute(hardwareRestService.addProfile(profileData),
                object : BaseSubscriber<ProfileData>(mView){
                    override fun onNext(t: ProfileData) {
                        mView.hideLoading()
                        mView.onAddProfileResult(t)
                    }
                }, lifecycleProvider)
    }

    fun deleteBind(deviceId: String){
        if(!checkNetWork()) return
        mView.showLoading()

        execute(hardwareRestService.deleteBind(deviceId),
                object : BaseSubscriber<Boolean>(mView){
                    override fun onNext(t: Boolean) {
                        mView.hideLoading()
                        mView.onUnlinkResult(t)
                    }
                }, lifecycleProvider)
    }

    /**
     * sensorData is passed unchanged, and the Boolean outcome goes to onChangeTagTempOffsetResult.
     */
    fun changeTagTemperatureOffset(sensorData: SensorData){
        if(!checkNetWork()) return
        mView.showLoading()

        execute(hardwareRestService.changeTagTemperatureOffset(sensorData),
                object : BaseSubscriber<Boolean>(mView){
                    override fun onNext(t: Boolean) {
                        mView.hideLoading()
                        mView.onChangeTagTempOffsetResult(t)
                    }
                }, lifecycleProvider)
    }
}
