/*
 * Wraps four Retrofit service interfaces for device, profile, provider and message calls behind
 * one injectable class, so callers reach the backend through a single object. Each method forwards
 * its arguments to one API method and returns that call's Observable. Nothing is cached, mapped or
 * handled here. Every method takes an idToken and passes it straight through, so callers must
 * supply a current token on each call. Each API proxy is built from the shared RetrofitFactory
 * instance the first time a method of its group is used.
 */
package com.dalbero.brush.hardware.data.repository

import com.dalbero.brush.base.data.api.HardwareApi
import com.dalbero.brush.base.data.api.MessageApi
import com.dalbero.brush.base.data.api.ProfileApi
import com.dalbero.brush.base.data.api.ProviderApi
import com.dalbero.brush.base.data.net.RetrofitFactory
import com.dalbero.brush.base.data.protocol.GetDeviceListItem
import com.dalbero.brush.base.data.protocol.GetOnGoingSessionListItem
import com.dalbero.brush.base.data.protocol.ImageRequest
import com.dalbero.brush.base.data.protocol.RegisterDeviceReq
import com.dalbero.brush.base.data.protocol.RegisterDeviceResp
import com.dalbero.brush.base.data.protocol.RemoteActivity
import com.dalbero.brush.base.data.protocol.RemoteBind
import com.dalbero.brush.base.data.protocol.RemoteGoal
import com.dalbero.brush.base.data.protocol.RemoteInviteUser
import com.dalbero.brush.base.data.protocol.RemoteMessage
import com.dalbero.brush.base.data.protocol.RemoteProfile
import com.dalbero.brush.base.data.protocol.RemoteProfileWeek
import com.dalbero.brush.base.data.protocol.RemoteProvider
import com.dalbero.brush.base.data.protocol.RemoteProviderUser

import io.reactivex.Observable

import javax.inject.Inject

import okhttp3.RequestBody

import retrofit2.Response

/**
 * Holds no state beyond the four lazily created proxies, so an instance costs nothing until one of
 * its methods is first called.
 */
class HardwareRepository @Inject constructor() {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one proxy
     * per repository instance.
     */
    private val hardwareApi by lazy {
        RetrofitFactory.instance.create(HardwareApi::class.java)
    }

    private val profileApi by lazy {
        RetrofitFactory.instance.create(ProfileApi::class.java)
    }

    private val providerApi by lazy {
        RetrofitFactory.instance.create(ProviderApi::class.java)
    }

    private val messageApi by lazy {
        RetrofitFactory.instance.create(MessageApi::class.java)
    }

    fun registerDevice(req: RegisterDeviceReq, idToken: String): Observable<RegisterDeviceResp> {
        return hardwareApi.postRegisterDevice(req, idToken)
    }

    /**
     * Calls typed Response<Void> carry only the status and no body. Because the result is wrapped
     * in Response, a non-2xx status arrives as a normal emission, and the caller must check
     * isSuccessful rather than rely on onError.
     */
    fun deleteDevice(deviceId: String, userId: String, idToken: String): Observable<Response<Void>> {
        return  hardwareApi.deleteDevice(deviceId, userId, idToken)
    }

    fun getDeviceList(userId: String, idToken: String): Observable<List<GetDeviceListItem>> {
        return hardwareApi.getDeviceList(userId, idToken)
    }

    fun getSessionList(userId: String, idToken: String): Observable<List<GetOnGoingSessionListItem>> {
        return hardwareApi.getOnGoingSessionList(userId, idToken)
    }

    /**
     * Named arguments keep userId and idToken matched to the API parameters, whatever their order
     * there.
     */
    fun geProfileList(userId: String, idToken: String): Observable<List<RemoteProfile>> {
        return profileApi.getProfileList(userId = userId, idToken = idToken)
    }

    fun deleteProfile(profileId: String, idToken: String): Observable<Response<Void>> {
        return profileApi.deleteProfile(profileId = profileId, idToken = idToken)
    }

    fun postRegisterProfile(req: RemoteProfile, idToken: String): Observable<RemoteProfile> {
        return profileApi.postRegisterProfile(req, idToken)
    }

    fun postUploadImage(req: ImageRequest, idToken: String): Observable<String> {
        return profileApi.postUploadImage(req, idToken)
    }

    fun postEditProfile(req: RemoteProfile, deviceId: String, idToken: String): Observable<RemoteProfile> {
        return profileApi.postEditProfile(req, deviceId, idToken)
    }

    /**
     * Binding a profile uses RegisterDeviceResp as its reply type, the same type device
     * registration returns.
     */
    fun postBindProfile(req: RemoteBind, idToken: String): Observable<RegisterDeviceResp> {
        return profileApi.postBindProfile(req, idToken)
    }

    fun deleteBind(deviceId: String, userId: String, idToken: String): Observable<Response<Void>> {
        return profileApi.deleteBind(deviceId, userId, idToken)
    }

    fun getProfileWeekActivityList(profileIds: String, weekIndex: Int, timeZoneId: String, idToken: String): Observable<List<RemoteProfileWeek>> {
        return profileApi.getProfileWeekActivityList(profileIds, weekIndex, timeZoneId, idToken)
    }

    fun postProfileGoal(req: RemoteGoal, idToken: String): Observable<RemoteGoal> {
        return profileApi.postProfileGoal(req, idToken)
    }

    /**
     * startTime and endTime are passed as the API's start and end arguments. No conversion happens
     * here, so callers must already use the string format the API expects.
     */
    fun getProfileRecords(profileId: String, startTime: String, endTime: String, idToken: String): Observable<List<RemoteActivity>> {
        return profileApi.getProfileRecords(profileId = profileId, start =  startTime,
            end = endTime, idToken = idToken)
    }

    fun getProviderList(idToken: String): Observable<List<RemoteProvider>> {
        return providerApi.getProviderList(idToken = idToken)
    }

    fun getProviderUserList(userId: String, idToken: String): Observable<List<RemoteProvider>> {
        return providerApi.getProviderUserList(userId = userId, idToken = idToken)
    }

    /**
     * userId and providerId identify the link, and the RemoteProviderUser goes along as the
     * request payload. Only a status comes back.
     */
    fun bindProviderUser(userId: String, providerId: String, req: RemoteProviderUser, idToken: String): Observable<Response<Void>> {
        return providerApi.postProviderUser(userId, providerId, req, idToken)
    }

    fun unBindProviderUser(userId: String, providerId: String, idToken: String): Observable<Response<Void>> {
        return providerApi.deleteProviderUser(userId = userId, providerId = providerId, idToken = idToken)
    }

    fun postInviteProviderEmail(userId: String, providerEmail: String, idToken: String): Observable<Response<Void>> {
        return providerApi.postInviteProviderUser(userId = userId, providerEmail = providerEmail, idToken = idToken)
    }

    fun postInviteCode(code: String, idToken: String): Observable<RemoteProvider> {
        return providerApi.postInviteCode(code, idToken)
    }

    /**
     * Routed to the provider API's postInviteDentist, and the result is typed as a
     * RemoteInviteUser.
     */
    fun postInviteUser(inviteUser: RemoteInviteUser, idToken: String): Observable<RemoteInviteUser> {
        return providerApi.postInviteDentist(inviteUser, idToken)
    }

    /**
     * Record deletion goes through profileApi rather than hardwareApi, and the record is
     * identified by userId, deviceId and timestamp.
     */
    fun deleteRecord(userId: String, deviceId: String, timestamp: String, idToken: String): Observable<Response<Void>> {
        return profileApi.deleteRecord(userId, deviceId, timestamp, idToken)
    }

    fun getMarkAway(profileId: String, yearMonth: String, idToken: String): Observable<String> {
        return profileApi.getMarkAway(profileId, yearMonth, idToken)
    }

    /**
     * Takes an already built RequestBody, so the caller owns the payload's encoding. Unlike the
     * other methods, idToken comes first here.
     */
    fun postMarkAway(idToken: String, body: RequestBody): Observable<Response<Void>> {
        return profileApi.postMarkAway(idToken, body)
    }

    /**
     * The only method served by messageApi. The time window is passed through as plain strings.
     */
    fun getMessages(userId: String, startTime: String,
                    endTime: String, idToken: String): Observable<List<RemoteMessage>> {
        return messageApi.getMessages(userId, startTime, endTime, idToken)
    }
}
