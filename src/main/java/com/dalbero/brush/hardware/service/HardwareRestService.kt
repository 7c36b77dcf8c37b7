/*
 * Declares the remote operations the hardware module uses, each returning an RxJava Observable
 * that the caller subscribes to for the result or error. They cover image upload and sync,
 * profiles and their records, weekly activity, goals, messages, provider and dentist invitations,
 * device registration and binding, mark-away data and tag settings.
 */
package com.dalbero.brush.hardware.service

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.data.protocol.WeekActivityData

import io.reactivex.Observable

import java.io.UnsupportedEncodingException

import org.joda.time.DateTime

interface HardwareRestService {
    fun uploadImage(imageString: String): Observable<String>
    fun syncAll(): Observable<Boolean>
    fun getProfileList(): Observable<Boolean>
    fun addProfile(profileData: ProfileData): Observable<ProfileData>
    fun editProfile(profileData: ProfileData): Observable<Boolean>
    fun editProfileNotification(profileData: ProfileData): Observable<Boolean>
    fun editProfileTimer(profileData: ProfileData): Observable<Boolean>
    fun getProfileRecordList(
        profileId: String,
        startTime: DateTime,
        endTime: DateTime
    ): Observable<List<BrushActivity>>

    fun deleteProfile(profileId: String): Observable<Boolean>
    fun deleteRecord(deviceId: String, timestamp: String): Observable<Boolean>
    /**
     * Several profile ids can go in one call; weekIndex defaults to null and isSetCache to true,
     * so a call passing only the list leaves the week unset and passes true.
     */
    fun getProfileWeekActivityList(
        profileIdList: List<String>,
        weekIndex: Int? = null,
        isSetCache: Boolean = true
    ): Observable<List<WeekActivityData>>

    fun setProfileGoal(profileGoal: ProfileGoal, profileId: String): Observable<ProfileGoal>
    fun getMessages(startTime: DateTime, endTime: DateTime): Observable<List<MessageData>>
    fun acceptCode(code: String): Observable<Boolean>
    /**
     * Every argument is nullable, so a caller may pass null for any field it lacks.
     */
    fun inviteDentist(
        name: String?,
        address: String?,
        city: String?,
        dentistName: String?,
        dentistEmail: String?,
        dentistPhone: String?
    ): Observable<Boolean>

    fun getProviderList(): Observable<Boolean>
    fun unBindProviderUser(providerId: String): Observable<Boolean>
    /**
     * Declared to throw UnsupportedEncodingException, so Java callers must catch or declare it,
     * while Kotlin callers are not forced to.
     */
    @Throws(UnsupportedEncodingException::class)
    fun inviteProvider(providerEmail: String): Observable<Boolean>
    fun deleteBind(deviceId: String): Observable<Boolean>
    fun registerHub(deviceId: String, deviceName: String = ""): Observable<Boolean>
    /**
     * deviceType has no default and follows the defaulted deviceName, so a call that skips the
     * name must pass it by name, as in registerTag(id, deviceType = type).
     */
    fun registerTag(
        deviceId: String,
        deviceName: String = "",
        deviceType: DeviceType
    ): Observable<Boolean>

    fun deleteDevice(deviceId: String): Observable<Boolean>
    fun updateTagStyle(deviceId: String, style: TagStyle): Observable<Boolean>
    fun bindDevice(profileId: String, deviceId: String): Observable<Boolean>
    fun getMarkAway(profileId: String, year: Int, month: Int): Observable<String>
    fun postMarkAway(markAwayString: String): Observable<Boolean>
    fun getBindProviderUserList(): Observable<Boolean>
    fun bindProviderUser(
        providerId: String,
        name: String?,
        street: String?,
        city: String?
    ): Observable<Boolean>

    fun changeTagTemperatureOffset(sensorData: SensorData): Observable<Boolean>
}
