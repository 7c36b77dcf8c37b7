/*
 * Turns app requests about hubs, tags, profiles, goals, providers, invitations, brushing records,
 * away marks and messages into calls on HardwareRepository. Every chain first asks UserService for
 * an id token and passes it to the repository. Most write operations then re-fetch a server list,
 * such as devices, profiles or bound providers, and the private Function objects at the bottom map
 * that list through RemoteDataMapper into GlobalCache, so a write emits true only after the cache
 * has been refreshed. Values that go into request paths, such as the user id from
 * SharedPreferencesHelper, are URL-encoded as UTF-8 first.
 */
package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.base.data.protocol.GetOnGoingSessionListItem
import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.data.protocol.ImageRequest
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.ProviderData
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
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.SessionData
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.rx.exception.ServerException
import com.dalbero.brush.base.utils.DateUtils
import com.dalbero.brush.hardware.data.repository.HardwareRepository
import com.dalbero.brush.hardware.exception.DeviceAlreadyExistException
import com.dalbero.brush.hardware.service.HardwareRestService
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.service.UserService

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.functions.Function3

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.TimeZone

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import retrofit2.Response

import timber.log.Timber

/**
 * Each public method returns a cold Observable, so no token or network call happens until it is
 * subscribed. SuccessOrServerError turns HTTP failures into ServerException errors, and those
 * errors stop the chain before any cache refresh.
 */
class HardwareRestServiceImpl @Inject constructor() : HardwareRestService {

    /**
     * Built inline rather than injected, so each instance of this service owns its own repository
     * object.
     */
    val hardwareRepository = HardwareRepository()

    /**
     * Shared UserService; its getIdToken() is the first step of every remote chain below.
     */
    private val userService = UserService.instance

    /**
     * Registers a hub, then refreshes only the hub and tag caches (getDeviceList(false)) and emits
     * that refresh's Boolean in place of the registration response.
     */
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

        // Duplicate check against the cached sensor list only; a tag already in GlobalCache fails
        // at once with DeviceAlreadyExistException and makes no network call.
        return if (GlobalCache.containsSensor(deviceId)) {
            Observable.error(DeviceAlreadyExistException())
        } else {
            // Exact, case-sensitive match: deviceName "PRO" gives TagStyle.PRO0, while "pro" or
            // any other name gives TagStyle.DEFAULT.
            val defaultStyle = if (deviceName == "PRO") TagStyle.PRO0 else TagStyle.DEFAULT

            val req = RegisterDeviceReq(
                deviceId,
                SharedPreferencesHelper.userId,
                DeviceType.SENSOR.name,
                defaultStyle.name,
                deviceName
            )

            // Instead of re-fetching the device list, the registration response is merged into the
            // cached sensor list by AddRegisteredTagToCache.
            userService.getIdToken()
                .flatMap { hardwareRepository.registerDevice(req, it) }
                .flatMap(AddRegisteredTagToCache)
        }
    }

    /**
     * Both ids are sent in URL form, so they are encoded first; for example, URLEncoder turns a
     * space into "+" and "/" into "%2F".
     */
    override fun deleteDevice(deviceId: String): Observable<Boolean> {
        Timber.d("deleteDevice: ${deviceId}")
        val encodeDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        // If the delete response is not 2xx, SuccessOrServerError emits a ServerException and the
        // device-list refresh never runs.
        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteDevice(encodeDeviceId, encodeUserId, it) }
            .flatMap(SuccessOrServerError)
            .flatMap { getDeviceList(false) }
    }

    /**
     * Reuses the registerDevice endpoint: this request carries the id, the user, the SENSOR type
     * and the new style name, and the server response is replaced by a refresh of the hub and tag
     * caches.
     */
    override fun updateTagStyle(deviceId: String, style: TagStyle): Observable<Boolean> {
        Timber.d("updateTagStyle: ${deviceId}")

        val req = RegisterDeviceReq(deviceId, SharedPreferencesHelper.userId, DeviceType.SENSOR.name, style.name)

        return userService.getIdToken()
            .flatMap { hardwareRepository.registerDevice(req, it) }
            .flatMap { getDeviceList(false) }
    }

    /**
     * Fetches all devices of the user and splits them by devicetype into hub and sensor lists.
     * Types other than HUB and SENSOR are dropped. With the default isGetSession = true, it then
     * also refreshes the session cache.
     */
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
                // Both caches are replaced wholesale, so an empty server list clears them; the hub
                // list is set before the sensor list.
                GlobalCache.setCacheHubList(hubList)
                GlobalCache.setCacheSensorList(sensorList)
                // Emits getSessionList's Boolean when sessions are requested; otherwise it emits
                // true straight away.
                if (isGetSession) getSessionList() else Observable.just(true)
            }
    }

    /**
     * Fetches the user's sessions and replaces the session cache with the mapped list (see
     * CacheSessionList).
     */
    private fun getSessionList(): Observable<Boolean> {
        Timber.d("getSessionList:")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.getSessionList(encodeUserId, it) }
            .flatMap(CacheSessionList)
    }

    /**
     * Fetches profiles through the repository's geProfileList and replaces the profile cache. The
     * profile write methods chain this as their final step.
     */
    override fun getProfileList(): Observable<Boolean> {
        Timber.d("getProfileList:")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.geProfileList(encodeUserId, it) }
            .flatMap(CacheProfileList)
    }

    /**
     * The profile id goes into the URL encoded; a failed delete errors out before the profile list
     * is re-fetched.
     */
    override fun deleteProfile(profileId: String): Observable<Boolean> {
        Timber.d("deleteProfile: ${profileId}")
        val encodeProfileId = URLEncoder.encode(profileId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteProfile(encodeProfileId, it) }
            .flatMap(SuccessOrServerError)
            .flatMap { getProfileList() }
    }

    /**
     * Builds a new profile request with the time zone ID of the device's default TimeZone (for
     * example "Europe/Berlin"), with showtip and onboarding set to true and dark and showCoach set
     * to false.
     */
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

        // Zero means "not given": a ProfileData with year 0 and month 5 sends birthmonth 5 and
        // leaves birthyear as RemoteProfile was constructed.
        if (profileData.year != 0) req.birthyear = profileData.year
        if (profileData.month != 0) req.birthmonth = profileData.month
        if (profileData.day != 0) req.birthday = profileData.day

        // An empty image URL leaves avatarid as constructed, so no avatar field is set from it.
        if (profileData.profileImageUrl.isNotEmpty()) {
            req.avatarid = profileData.profileImageUrl
        }

        req.lefthand = profileData.leftHanded
        req.firstname = profileData.firstName

        // Only ELECTRIC and MANUAL are mapped to wire strings; any other brush type sends nothing
        // for toothbrushtype. The same pattern applies to sex below.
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

        // After the server creates the profile, its id is written back into the caller's
        // ProfileData, the profile cache is refreshed, and that same ProfileData object is emitted
        // by ReturnAddedProfile.
        return userService.getIdToken()
            .flatMap { hardwareRepository.postRegisterProfile(req, it) }
            .flatMap {
                // If the response has no profileid, the !! throws inside flatMap, which RxJava
                // delivers as an onError to the subscriber.
                profileData.profileId = it.profileid!!
                getProfileList()
            }
            .map(ReturnAddedProfile(profileData))
    }

    /**
     * Wraps the given string in ImageRequest.binaystring and emits the string that the repository
     * returns for the upload.
     */
    override fun uploadImage(imageBinaryString: String): Observable<String> {
        Timber.d("uploadImage: ${imageBinaryString}")

        val req = ImageRequest()
        req.binaystring = imageBinaryString

        return userService.getIdToken()
            .flatMap { hardwareRepository.postUploadImage(req, it) }
            .flatMap(EmitUploadedImage)
    }

    /**
     * Sends the same profile fields as addProfile, minus the onboarding flags and plus the AM and
     * PM notification hours; the profile id goes both in the body and as a separate repository
     * argument. It refreshes the profile cache afterwards.
     */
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

    /**
     * Sends only the four notification switches and the AM and PM hours, alongside the id, user
     * and time zone; name, birth date and the other profile fields are not set on this request.
     */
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

    /**
     * Sends the buzzer timer together with the notification hours, then refreshes the profile
     * cache.
     */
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

    /**
     * The ids travel in the RemoteBind body, so they are not URL-encoded here; on success only the
     * hub and tag caches are refreshed.
     */
    override fun bindDevice(profileId: String, deviceId: String): Observable<Boolean> {
        Timber.d("bindDevice: ${profileId}, ${deviceId}")

        val req = RemoteBind(SharedPreferencesHelper.userId, profileId, deviceId)

        return userService.getIdToken()
            .flatMap { hardwareRepository.postBindProfile(req, it) }
            .flatMap { getDeviceList(false) }
    }

    /**
     * Unlike the other device writes, this calls getDeviceList() with its default of true, so the
     * session cache is refreshed after the device caches as well.
     */
    override fun deleteBind(deviceId: String): Observable<Boolean> {
        Timber.d("deleteBind: ${deviceId}")

        val encodeDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteBind(encodeDeviceId, encodeUserId, it) }
            .flatMap(SuccessOrServerError)
            .flatMap { getDeviceList() }
    }

    /**
     * Resolves the week, then fetches week activity for one or more profiles in a single request.
     */
    override fun getProfileWeekActivityList(
        profileIdList: List<String>,
        weekIndex: Int?,
        isSetCache: Boolean
    ): Observable<List<WeekActivityData>> {
        val profileIds: String
        val stringBuffer = StringBuffer()

        // One id is encoded as it is. Several ids are joined with commas and then encoded as a
        // whole: ["a","b"] becomes "a,b" and then "a%2Cb". An empty list takes the else branch,
        // where deleteCharAt(-1) throws StringIndexOutOfBoundsException before any Observable is
        // returned.
        if (profileIdList.size == 1) {
            profileIds = URLEncoder.encode(profileIdList[0], "UTF-8")
        } else {
            for (it in profileIdList) {
                stringBuffer.append(it)
                stringBuffer.append(",")
            }

            // Removes the trailing comma that the loop leaves after the last id.
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
            profileIds = URLEncoder.encode(stringBuffer.toString(), "UTF-8")
        }

        // A null weekIndex means the current week, as computed by DateUtils.getCurrentWeekIndex().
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
            .flatMap(MapWeekActivityList(isSetCache))
    }

    /**
     * The goal is always stored for the current week index. The server's returned RemoteGoal is
     * mapped back through MapProfileGoal, so the emitted ProfileGoal reflects what the server
     * saved.
     */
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
            .flatMap(MapProfileGoal)
    }

    /**
     * Both bounds are converted to UTC ISO strings with milliseconds and a literal Z. For example,
     * 09:30 at offset +02:00 becomes "07:30:00.000Z" in the time part. The conversion runs inside
     * flatMap, after the token arrives.
     */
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
            .flatMap(MapBrushActivityList)
    }

    /**
     * Uses the register endpoint again, setting only temperatureoffset beyond the required fields,
     * and then refreshes the hub and tag caches.
     */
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

    /**
     * Fetches the full provider list, without any user id, into the provider cache.
     */
    override fun getProviderList(): Observable<Boolean> {
        Timber.d("getProviderList:")

        return userService.getIdToken()
            .flatMap { hardwareRepository.getProviderList(it) }
            .flatMap(CacheProviderList)
    }

    /**
     * Fetches the providers bound to this user into a separate cache slot from getProviderList.
     */
    override fun getBindProviderUserList(): Observable<Boolean> {
        Timber.d("getBindProviderUserList:")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")

        return userService.getIdToken()
            .flatMap {
                hardwareRepository.getProviderUserList(
                    encodeUserId, it
                )
            }
            .flatMap(CacheBindProviderList)
    }

    /**
     * The raw providerId goes in the body and the encoded one in the path. Street and city are set
     * only when they are non-null. On success, the bound-provider cache is re-fetched.
     */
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
            .flatMap(SuccessOrServerError)
            .flatMap { getBindProviderUserList() }
    }

    /**
     * Unbinds this user from the provider, then re-fetches the bound-provider cache so it no
     * longer lists the provider.
     */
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
            .flatMap(SuccessOrServerError)
            .flatMap { getBindProviderUserList() }
    }

    /**
     * The email is URL-encoded, so "@" becomes "%40". Success emits true and does not refresh any
     * cache.
     */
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
            .flatMap(SuccessOrServerError)
    }

    /**
     * The RemoteProvider returned for the code is discarded; the chain emits true and leaves the
     * provider caches untouched.
     */
    override fun acceptCode(code: String): Observable<Boolean> {
        Timber.d("acceptCode: $code")

        val encodeCode = URLEncoder.encode(code, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.postInviteCode(encodeCode, it) }
            .flatMap(AcceptedCodeToSuccess)
    }

    /**
     * Copies every argument into RemoteInviteUser as given, nulls included, and emits true once
     * the server returns the invitation.
     */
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
            .flatMap(InvitationToSuccess)
    }

    /**
     * Runs the three refreshes as separate chains, each with its own token request, and combines
     * them with zip. zip emits once all three have emitted, and it errors as soon as any of them
     * errors.
     */
    override fun syncAll(): Observable<Boolean> {
        Timber.d("syncAll")

        return Observable.zip(
            getProfileList(),
            getDeviceList(false),
            getSessionList(),
            AllSyncsSucceeded
        )
    }

    /**
     * The timestamp is URL-encoded like the ids, so a ":" in it becomes "%3A".
     */
    override fun deleteRecord(deviceId: String, timestamp: String): Observable<Boolean> {
        Timber.d("deleteRecord: ${deviceId}")
        val encodeDeviceId = URLEncoder.encode(deviceId, "UTF-8")
        val encodeUserId = URLEncoder.encode(SharedPreferencesHelper.userId, "UTF-8")
        val encodeTimestamp = URLEncoder.encode(timestamp, "UTF-8")

        return userService.getIdToken()
            .flatMap { hardwareRepository.deleteRecord(encodeUserId, encodeDeviceId, encodeTimestamp, it) }
            .flatMap(SuccessOrServerError)
    }

    /**
     * Emits the repository's string result unchanged, for the given profile and year-month key.
     */
    override fun getMarkAway(profileId: String, year: Int, month: Int): Observable<String> {
        Timber.d("getMarkAway: ${profileId}, ${year}, ${month}")
        val encodeProfileId = URLEncoder.encode(profileId, "UTF-8")
        // year followed by the month, single-digit months padded with a leading zero
        val request = if (month >= 10) "$year$month" else "$year" + "0" + "$month"

        return userService.getIdToken()
            .flatMap { hardwareRepository.getMarkAway(encodeProfileId, request, it) }
    }

    /**
     * Wraps the raw string in a text/plain request body, with no encoding, and emits true only for
     * a 2xx response.
     */
    override fun postMarkAway(markAwayString: String): Observable<Boolean> {
        Timber.d("postMarkAway: ${markAwayString}")

        val plainText = "text/plain".toMediaType()
        val part = RequestBody.create(plainText, markAwayString)

        return userService.getIdToken()
            .flatMap { hardwareRepository.postMarkAway(it, part) }
            .flatMap(SuccessOrServerError)
    }

    /**
     * Uses the same UTC conversion as getProfileRecordList and maps the result without caching it.
     */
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
            .flatMap(MapMessageList)
    }
}

/**
 * Maps the registration response to SensorData and adds it to the cached sensor list if no cached
 * tag has the same id. An existing entry with that id is left unchanged. A null cache gets a new
 * one-element list. It always emits true.
 */
private object AddRegisteredTagToCache : Function<RegisterDeviceResp, ObservableSource<out Boolean>> {
    override fun apply(it: RegisterDeviceResp): ObservableSource<out Boolean> {
        val tagData: SensorData = RemoteDataMapper.mapRegisterResponseToTagData(it)

        val cacheList = GlobalCache.getCacheSensorList()
        if (cacheList != null) {
            // Add the registered tag to the cache only if it is not there yet
            val find = cacheList.find { findIt ->
                findIt.id == tagData.id
            }
            if (find == null) {
                // Works on a new mutable copy, so the list object previously held by GlobalCache
                // is not modified in place.
                val copyList = cacheList.toMutableList()
                copyList.add(tagData)
                GlobalCache.setCacheSensorList(copyList)
            }
        } else {
            GlobalCache.setCacheSensorList(mutableListOf(tagData))
        }

        return Observable.just(true)
    }
}

/**
 * isSuccessful covers codes 200 to 299. Any other code, such as 404, becomes a ServerException
 * carrying the code and the error body text, or null if there is no error body.
 */
private object SuccessOrServerError : Function<Response<Void>, ObservableSource<out Boolean>> {
    override fun apply(it: Response<Void>): ObservableSource<out Boolean> {
        return if (it.isSuccessful) Observable.just(true)
        else Observable.error(ServerException(it.code(), it.errorBody()?.string()))
    }
}

/**
 * Maps every session item and replaces the session cache; an empty response leaves an empty cache.
 */
private object CacheSessionList :
    Function<List<GetOnGoingSessionListItem>, ObservableSource<out Boolean>> {
    override fun apply(it: List<GetOnGoingSessionListItem>): ObservableSource<out Boolean> {
        val sessionList = arrayListOf<SessionData>()
        it.forEach {
            sessionList.add(RemoteDataMapper.mapRemoteToSessionData(it))
        }
        GlobalCache.setCacheSessionList(sessionList)
        return Observable.just(true)
    }
}

/**
 * Maps every profile and replaces the profile cache wholesale.
 */
private object CacheProfileList :
    Function<List<RemoteProfile>, ObservableSource<out Boolean>> {
    override fun apply(it: List<RemoteProfile>): ObservableSource<out Boolean> {
        val profileList = arrayListOf<ProfileData>()
        it.forEach {
            profileList.add(RemoteDataMapper.mapRemoteToProfileData(it))
        }
        GlobalCache.setCacheProfileList(profileList)
        return Observable.just(true)
    }
}

/**
 * Ignores the Boolean it receives and returns the ProfileData it was built with, which addProfile
 * has already given the server id.
 */
private class ReturnAddedProfile(
    private val profileData: ProfileData
) : Function<Boolean, ProfileData> {
    override fun apply(it: Boolean): ProfileData {
        return profileData
    }
}

/**
 * Wraps the uploaded-image string in a single-item Observable unchanged.
 */
private object EmitUploadedImage : Function<String, ObservableSource<out String>> {
    override fun apply(it: String): ObservableSource<out String> {
        return Observable.just(it)
    }
}

/**
 * Always emits the mapped list; writes it to the week-activity cache only when isSetCache is true.
 */
private class MapWeekActivityList(private val isSetCache: Boolean) :
    Function<List<RemoteProfileWeek>, ObservableSource<out List<WeekActivityData>>> {
    override fun apply(it: List<RemoteProfileWeek>): ObservableSource<out List<WeekActivityData>> {
        val weekDataList = arrayListOf<WeekActivityData>()
        it.forEach {
            weekDataList.add(RemoteDataMapper.mapRemoteToWeekActivityData(it))
        }
        if (isSetCache) GlobalCache.setCacheWeekActivityList(weekDataList)
        return Observable.just(weekDataList)
    }
}

/**
 * Emits the server's saved goal converted to a ProfileGoal.
 */
private object MapProfileGoal : Function<RemoteGoal, ObservableSource<out ProfileGoal>> {
    override fun apply(it: RemoteGoal): ObservableSource<out ProfileGoal> {
        return Observable.just(
            RemoteDataMapper.mapRemoteToProfileGoal(it)
        )
    }
}

/**
 * Maps records one to one and emits them without caching.
 */
private object MapBrushActivityList :
    Function<List<RemoteActivity>, ObservableSource<out List<BrushActivity>>> {
    override fun apply(remoteList: List<RemoteActivity>): ObservableSource<out List<BrushActivity>> {
        val brushActivityList = remoteList.map {
            RemoteDataMapper.mapRemoteToBrushActivity(it)
        }
        return Observable.just(brushActivityList)
    }
}

/**
 * Same mapping as CacheBindProviderList, but it writes to the all-providers cache slot.
 */
private object CacheProviderList :
    Function<List<RemoteProvider>, ObservableSource<out Boolean>> {
    override fun apply(it: List<RemoteProvider>): ObservableSource<out Boolean> {
        val providerList = arrayListOf<ProviderData>()
        it.forEach {
            providerList.add(RemoteDataMapper.mapRemoteToProviderData(it))
        }
        GlobalCache.setCacheProviderList(providerList)
        return Observable.just(true)
    }
}

/**
 * Stores the user's bound providers, kept apart from the full provider list.
 */
private object CacheBindProviderList :
    Function<List<RemoteProvider>, ObservableSource<out Boolean>> {
    override fun apply(it: List<RemoteProvider>): ObservableSource<out Boolean> {
        val bindProviderList = arrayListOf<ProviderData>()
        it.forEach {
            bindProviderList.add(RemoteDataMapper.mapRemoteToProviderData(it))
        }
        GlobalCache.setCacheBindProviderList(bindProviderList)
        return Observable.just(true)
    }
}

/**
 * Reduces any accepted-code response to true.
 */
private object AcceptedCodeToSuccess : Function<RemoteProvider, ObservableSource<out Boolean>> {
    override fun apply(it: RemoteProvider): ObservableSource<out Boolean> {
        return Observable.just(true)
    }
}

/**
 * Reduces any returned invitation to true.
 */
private object InvitationToSuccess :
    Function<RemoteInviteUser, ObservableSource<out Boolean>> {
    override fun apply(it: RemoteInviteUser): ObservableSource<out Boolean> {
        return Observable.just(true)
    }
}

/**
 * In the chains built by syncAll, each input arrives as true (CacheProfileList,
 * getDeviceList(false) and CacheSessionList only emit true). The result is therefore true whenever
 * zip emits, and failures reach the subscriber as errors instead.
 */
private object AllSyncsSucceeded : Function3<Boolean, Boolean, Boolean, Boolean> {
    override fun apply(
        isSyncProfileSuccess: Boolean,
        isSyncDeviceSuccess: Boolean,
        isSyncSessionSuccess: Boolean
    ): Boolean {
        return isSyncProfileSuccess && isSyncDeviceSuccess && isSyncSessionSuccess
    }
}

/**
 * Maps each remote message to MessageData in server order and emits the list without caching it.
 */
private object MapMessageList :
    Function<List<RemoteMessage>, ObservableSource<out List<MessageData>>> {
    override fun apply(it: List<RemoteMessage>): ObservableSource<out List<MessageData>> {
        val messageDataList = arrayListOf<MessageData>()
        it.forEach {
            messageDataList.add(RemoteDataMapper.mapRemoteToMessageData(it))
        }
        return Observable.just(messageDataList)
    }
}
