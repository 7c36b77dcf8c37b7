package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.data.protocol.ImageRequest
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.RegisterDeviceReq
import com.dalbero.brush.base.data.protocol.RemoteBind
import com.dalbero.brush.base.data.protocol.RemoteGoal
import com.dalbero.brush.base.data.protocol.RemoteInviteUser
import com.dalbero.brush.base.data.protocol.RemoteProfile
import com.dalbero.brush.base.data.protocol.RemoteProviderUser
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.utils.DateUtils
import com.dalbero.brush.hardware.data.repository.HardwareRepository
import com.dalbero.brush.hardware.exception.DeviceAlreadyExistException
import com.dalbero.brush.hardware.service.HardwareRestService
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.service.UserService

import io.reactivex.Observable

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.TimeZone

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import timber.log.Timber

class HardwareRestServiceImpl @Inject constructor() : HardwareRestService {

    val hardwareRepository = HardwareRepository()

    private val userService = UserService.getInstance()

    override fun registerHub(deviceId: String, deviceName: String): Observable<Boolean> {
        Timber.d("registerHub: id: ${deviceId}")
        val req = RegisterDeviceReq(deviceId, SharedPreferencesHelper.userId, DeviceType.HUB.name)

        return userService.getIdToken()
            .flatMap { hardwareRepository.registerDevice(req, it) }
            .flatMap { getDeviceList(false) }
    }

    override fun registerTag(
        deviceId: String,
        deviceName: String,
        deviceType: DeviceType
    ): Observable<Boolean> {
        Timber.d("registerTag: ${deviceId}")

        return if (GlobalCache.containsSensor(deviceId)) {
            Observable.error(DeviceAlreadyExistException())
        } else {
            val defaultStyle = if (deviceName == "PRO") TagStyle.PRO0 else TagStyle.DEFAULT

            val req = RegisterDeviceReq(
                deviceId,
                SharedPreferencesHelper.userId,
                DeviceType.SENSOR.name,
                defaultStyle.name,
                deviceName
            )

            userService.getIdToken()
                .flatMap { hardwareRepository.registerDevice(req, it) }
                .flatMap(HardwareRestServiceImplRegisterTagClosure2)
        }
    }

    override fun deleteDevice(deviceId: String): Observable<Boolean> {
        Timber.d("deleteDevice: ${deviceId}")
        val encodeDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteDevice(encodeDeviceId, encodeUserId, it) }
            .flatMap(HardwareRestServiceImplDeleteDeviceClosure2)
            .flatMap { getDeviceList(false) }
    }

    override fun updateTagStyle(deviceId: String, style: TagStyle): Observable<Boolean> {
        Timber.d("updateTagStyle: ${deviceId}")

        val req = RegisterDeviceReq(deviceId, SharedPreferencesHelper.userId, DeviceType.SENSOR.name, style.name)

        return userService.getIdToken()
            .flatMap { hardwareRepository.registerDevice(req, it) }
            .flatMap { getDeviceList(false) }
    }

    private fun getDeviceList(isGetSession: Boolean = true): Observable<Boolean> {
        Timber.d("getDeviceList:")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.getDeviceList(encodeUserId, it) }
            .flatMap {
                val hubList = ArrayList<HubData>()
                val sensorList = ArrayList<SensorData>()

                for (deviceRemoteData in it) {
                    when (deviceRemoteData.devicetype) {
                        DeviceType.HUB -> hubList.add(RemoteDataMapper.mapRemoteToHubData(deviceRemoteData))
                        DeviceType.SENSOR -> sensorList.add(
                            RemoteDataMapper.mapRemoteToTagData(
                                deviceRemoteData
                            )
                        )

                        else -> {
                        }
                    }
                }
                GlobalCache.setCacheHubList(hubList)
                GlobalCache.setCacheSensorList(sensorList)
                if (isGetSession) getSessionList() else Observable.just(true)
            }
    }

    private fun getSessionList(): Observable<Boolean> {
        Timber.d("getSessionList:")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.getSessionList(encodeUserId, it) }
            .flatMap(HardwareRestServiceImplGetSessionListClosure2)
    }

    override fun getProfileList(): Observable<Boolean> {
        Timber.d("getProfileList:")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.geProfileList(encodeUserId, it) }
            .flatMap(HardwareRestServiceImplGetProfileListClosure2)
    }

    override fun deleteProfile(profileId: String): Observable<Boolean> {
        Timber.d("deleteProfile: ${profileId}")
        val encodeProfileId = URLEncoder.encode(profileId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteProfile(encodeProfileId, it) }
            .flatMap(HardwareRestServiceImplDeleteProfileClosure2)
            .flatMap { getProfileList() }
    }

    override fun addProfile(profileData: ProfileData): Observable<ProfileData> {
        Timber.d("addProfile: ${profileData}")

        val zone = TimeZone.getDefault()
        val timeZoneId = zone.getID()

        val req = RemoteProfile(
            userid = SharedPreferencesHelper.userId,
            showtip = true,
            onboarding = true,
            dark = false,
            showCoach = false,
            timezone = timeZoneId
        )

        if (profileData.year != 0) req.birthyear = profileData.year
        if (profileData.month != 0) req.birthmonth = profileData.month
        if (profileData.day != 0) req.birthday = profileData.day

        if (profileData.profileImageUrl.isNotEmpty()) {
            req.avatarid = profileData.profileImageUrl
        }

        req.lefthand = profileData.leftHanded
        req.firstname = profileData.firstName

        when (profileData.toothBrushType) {
            ToothBrushType.ELECTRIC -> req.toothbrushtype = "electric"
            ToothBrushType.MANUAL -> req.toothbrushtype = "manual"
            else -> {
            }
        }

        when (profileData.sex) {
            Sex.MALE -> req.sex = "m"
            Sex.FEMALE -> req.sex = "f"
            else -> {
            }
        }

        return userService.getIdToken()
            .flatMap { hardwareRepository.postRegisterProfile(req, it) }
            .flatMap {
                profileData.profileId = it.profileid!!
                getProfileList()
            }
            .map(HardwareRestServiceImplAddProfileClosure3(profileData))
    }

    override fun uploadImage(imageBinaryString: String): Observable<String> {
        Timber.d("uploadImage: ${imageBinaryString}")

        val req = ImageRequest()
        req.binaystring = imageBinaryString

        return userService.getIdToken()
            .flatMap { hardwareRepository.postUploadImage(req, it) }
            .flatMap(HardwareRestServiceImplUploadImageClosure2)
    }

    override fun editProfile(profileData: ProfileData): Observable<Boolean> {
        Timber.d("editProfile: ${profileData}")

        val zone = TimeZone.getDefault()
        val timeZoneId = zone.getID()

        val req = RemoteProfile(
            profileid = profileData.profileId,
            userid = SharedPreferencesHelper.userId,
            timezone = timeZoneId
        )

        if (profileData.year != 0) req.birthyear = profileData.year
        if (profileData.month != 0) req.birthmonth = profileData.month
        if (profileData.day != 0) req.birthday = profileData.day

        if (profileData.profileImageUrl.isNotEmpty()) {
            req.avatarid = profileData.profileImageUrl
        }

        req.lefthand = profileData.leftHanded
        req.firstname = profileData.firstName

        when (profileData.toothBrushType) {
            ToothBrushType.ELECTRIC -> req.toothbrushtype = "electric"
            ToothBrushType.MANUAL -> req.toothbrushtype = "manual"
            else -> {
            }
        }

        when (profileData.sex) {
            Sex.MALE -> req.sex = "m"
            Sex.FEMALE -> req.sex = "f"
            else -> {
            }
        }

        req.amhr = profileData.amNotification
        req.pmhr = profileData.pmNotification

        return userService.getIdToken()
            .flatMap { hardwareRepository.postEditProfile(req, profileData.profileId, it) }
            .flatMap { getProfileList() }
    }

    override fun editProfileNotification(profileData: ProfileData): Observable<Boolean> {
        Timber.d("editProfileNotification: ${profileData}")

        val zone = TimeZone.getDefault()
        val timeZoneId = zone.getID()

        val req = RemoteProfile(
            profileid = profileData.profileId,
            userid = SharedPreferencesHelper.userId,
            timezone = timeZoneId
        )

        req.notification = profileData.isTurnOnNotification
        req.perconsumptionnotification = profileData.isTurnOnConsumption
        req.idlenotification = profileData.isTurnOnIdle
        req.emailnotification = profileData.isTurnOnEmail

        req.amhr = profileData.amNotification
        req.pmhr = profileData.pmNotification

        return userService.getIdToken()
            .flatMap { hardwareRepository.postEditProfile(req, profileData.profileId, it) }
            .flatMap { getProfileList() }
    }

    override fun editProfileTimer(profileData: ProfileData): Observable<Boolean> {
        Timber.d("editProfileTimer: ${profileData}")

        val zone = TimeZone.getDefault()
        val timeZoneId = zone.getID()

        val req = RemoteProfile(
            profileid = profileData.profileId,
            userid = SharedPreferencesHelper.userId,
            timezone = timeZoneId,
            buzzertimer = profileData.buzzerTimer
        )

        req.amhr = profileData.amNotification
        req.pmhr = profileData.pmNotification

        return userService.getIdToken()
            .flatMap { hardwareRepository.postEditProfile(req, profileData.profileId, it) }
            .flatMap { getProfileList() }
    }

    override fun bindDevice(profileId: String, deviceId: String): Observable<Boolean> {
        Timber.d("bindDevice: ${profileId}, ${deviceId}")

        val req = RemoteBind(SharedPreferencesHelper.userId, profileId, deviceId)

        return userService.getIdToken()
            .flatMap { hardwareRepository.postBindProfile(req, it) }
            .flatMap { getDeviceList(false) }
    }

    override fun deleteBind(deviceId: String): Observable<Boolean> {
        Timber.d("deleteBind: ${deviceId}")

        val encodeDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteBind(encodeDeviceId, encodeUserId, it) }
            .flatMap(HardwareRestServiceImplDeleteBindClosure2)
            .flatMap { getDeviceList() }
    }

    override fun getProfileWeekActivityList(
        profileIdList: List<String>,
        weekIndex: Int?,
        isSetCache: Boolean
    ): Observable<List<WeekActivityData>> {
        val profileIds: String
        val stringBuffer = StringBuffer()

        if (profileIdList.size == 1) {
            profileIds = URLEncoder.encode(profileIdList[0], "UTF-8")
        } else {
            for (it in profileIdList) {
                stringBuffer.append(it)
                stringBuffer.append(",")
            }

            stringBuffer.deleteCharAt(stringBuffer.length - 1)
            profileIds = URLEncoder.encode(stringBuffer.toString(), "UTF-8")
        }

        val weekIndexRequest = weekIndex ?: DateUtils.getCurrentWeekIndex()

        val zone = TimeZone.getDefault()
        val timeZoneId = zone.getID()

        Timber.d("getProfileWeekActivityList: $profileIds, $weekIndex, $timeZoneId")

        return userService.getIdToken()
            .flatMap {
                hardwareRepository.getProfileWeekActivityList(
                    profileIds,
                    weekIndexRequest,
                    timeZoneId,
                    it
                )
            }
            .flatMap(HardwareRestServiceImplGetProfileWeekActivityListClosure2(isSetCache))
    }

    override fun setProfileGoal(
        profileGoal: ProfileGoal,
        profileId: String
    ): Observable<ProfileGoal> {
        Timber.d("setProfileGoal: ${profileGoal}")
        val req = RemoteGoal()

        req.epochweekindex = DateUtils.getCurrentWeekIndex()
        req.profileid = profileId
        req.count = profileGoal.count
        req.avgduration = profileGoal.avgDuration
        req.allowrance = profileGoal.allowance
        req.customgoal = profileGoal.customGoal

        return userService.getIdToken()
            .flatMap { hardwareRepository.postProfileGoal(req, it) }
            .flatMap(HardwareRestServiceImplSetProfileGoalClosure2)
    }

    override fun getProfileRecordList(
        profileId: String,
        startTime: DateTime,
        endTime: DateTime
    ): Observable<List<BrushActivity>> {
        Timber.d("getProfileRecordList:")

        return userService.getIdToken()
            .flatMap {
                val transStartTime =
                    startTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                val transEndTime =
                    endTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

                hardwareRepository.getProfileRecords(profileId, transStartTime, transEndTime, it)
            }
            .flatMap(HardwareRestServiceImplGetProfileRecordListClosure2)
    }

    override fun changeTagTemperatureOffset(sensorData: SensorData): Observable<Boolean> {
        Timber.d("changeTagTemperatureOffset:")

        val req = RegisterDeviceReq(
            sensorData.id,
            SharedPreferencesHelper.userId,
            DeviceType.SENSOR.name,
            temperatureoffset = sensorData.temperatureOffset
        )

        return userService.getIdToken()
            .flatMap { hardwareRepository.registerDevice(req, it) }
            .flatMap { getDeviceList(false) }
    }

    override fun getProviderList(): Observable<Boolean> {
        Timber.d("getProviderList:")

        return userService.getIdToken()
            .flatMap { hardwareRepository.getProviderList(it) }
            .flatMap(HardwareRestServiceImplGetProviderListClosure2)
    }

    override fun getBindProviderUserList(): Observable<Boolean> {
        Timber.d("getBindProviderUserList:")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap {
                hardwareRepository.getProviderUserList(
                    encodeUserId, it
                )
            }
            .flatMap(HardwareRestServiceImplGetBindProviderUserListClosure2)
    }

    override fun bindProviderUser(
        providerId: String,
        name: String?,
        street: String?,
        city: String?
    ): Observable<Boolean> {
        Timber.d("bindProviderUser: ${providerId}")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")
        val encodedProviderId = URLEncoder.encode(providerId, "UTF-8")
        val req = RemoteProviderUser(providerId, name = name)

        if (street != null) {
            req.streetaddress = street
        }

        if (city != null) {
            req.city = city
        }

        return userService.getIdToken()
            .flatMap {
                hardwareRepository.bindProviderUser(
                    encodeUserId, encodedProviderId, req, it
                )
            }
            .flatMap(HardwareRestServiceImplBindProviderUserClosure2)
            .flatMap { getBindProviderUserList() }
    }

    override fun unBindProviderUser(providerId: String): Observable<Boolean> {
        Timber.d("unBindProviderUser: ${providerId}")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")
        val encodedProviderId = URLEncoder.encode(providerId, "UTF-8")

        return userService.getIdToken()
            .flatMap {
                hardwareRepository.unBindProviderUser(
                    encodeUserId,
                    encodedProviderId, it
                )
            }
            .flatMap(HardwareRestServiceImplUnBindProviderUserClosure2)
            .flatMap { getBindProviderUserList() }
    }

    @Throws(UnsupportedEncodingException::class)
    override fun inviteProvider(providerEmail: String): Observable<Boolean> {
        Timber.d("inviteProvider: $providerEmail")

        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")
        val encodedProviderEmail = URLEncoder.encode(providerEmail, "UTF-8")

        return userService.getIdToken()
            .flatMap {
                hardwareRepository.postInviteProviderEmail(
                    encodeUserId,
                    encodedProviderEmail,
                    it
                )
            }
            .flatMap(HardwareRestServiceImplInviteProviderClosure2)
    }

    override fun acceptCode(code: String): Observable<Boolean> {
        Timber.d("acceptCode: $code")

        val encodeCode = URLEncoder.encode(code, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.postInviteCode(encodeCode, it) }
            .flatMap(HardwareRestServiceImplAcceptCodeClosure2)
    }

    override fun inviteDentist(
        name: String?,
        address: String?,
        city: String?,
        dentistName: String?,
        dentistEmail: String?,
        dentistPhone: String?
    ): Observable<Boolean> {
        Timber.d("inviteDentist")

        val req = RemoteInviteUser()

        req.userid = SharedPreferencesHelper.userId
        req.username = name
        req.useraddress1 = address
        req.usercity = city
        req.dentistname = dentistName
        req.dentistemail = dentistEmail
        req.dentistphone = dentistPhone

        return userService.getIdToken()
            .flatMap { hardwareRepository.postInviteUser(req, it) }
            .flatMap(HardwareRestServiceImplInviteDentistClosure2)
    }

    override fun syncAll(): Observable<Boolean> {
        Timber.d("syncAll")

        return Observable.zip(
            getProfileList(),
            getDeviceList(false),
            getSessionList(),
            HardwareRestServiceImplSyncAllClosure
        )
    }

    override fun deleteRecord(deviceId: String, timestamp: String): Observable<Boolean> {
        Timber.d("deleteRecord: ${deviceId}")
        val encodeDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")
        val encodeTimestamp = URLEncoder.encode(timestamp, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteRecord(encodeUserId, encodeDeviceId, encodeTimestamp, it) }
            .flatMap(HardwareRestServiceImplDeleteRecordClosure2)
    }

    override fun getMarkAway(profileId: String, year: Int, month: Int): Observable<String> {
        Timber.d("getMarkAway: ${profileId}, ${year}, ${month}")
        val encodeProfileId = URLEncoder.encode(profileId, "UTF-8")
        // year followed by the month, single-digit months padded with a leading zero
        val request = if (month >= 10) "$year$month" else "$year" + "0" + "$month"

        return userService.getIdToken()
            .flatMap { hardwareRepository.getMarkAway(encodeProfileId, request, it) }
    }

    override fun postMarkAway(markAwayString: String): Observable<Boolean> {
        Timber.d("postMarkAway: ${markAwayString}")

        val plainText = "text/plain".toMediaType()
        val part = RequestBody.create(plainText, markAwayString)

        return userService.getIdToken()
            .flatMap { hardwareRepository.postMarkAway(it, part) }
            .flatMap(HardwareRestServiceImplPostMarkAwayClosure2)
    }

    override fun getMessages(startTime: DateTime, endTime: DateTime): Observable<List<MessageData>> {
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        Timber.d("getMessages: ${encodeUserId}")

        return userService.getIdToken()
            .flatMap {
                val transStartTime =
                    startTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                val transEndTime =
                    endTime.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

                hardwareRepository.getMessages(encodeUserId, transStartTime, transEndTime, idToken = it)
            }
            .flatMap(HardwareRestServiceImplGetMessagesClosure2)
    }
}
