/*
 * Converts server response objects for hubs, tags, profiles, weekly activity, goals, sessions,
 * providers and messages into the app's own models. Most mappers build the target from its id,
 * then copy only the fields the server filled in, so null (and in many places empty) values leave
 * the target's own values untouched. The mappers keep no state and can be called in any order.
 * Only mapRemoteToWeekActivityData calls another mapper: it sends each activity through
 * mapRemoteToBrushActivity. Profile and activity mapping parse JSON text from the `info` field
 * with Gson, and profile mapping also reads string arrays from application resources.
 */
package com.dalbero.brush.hardware.service.mapper

import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.GetDeviceListItem
import com.dalbero.brush.base.data.protocol.GetOnGoingSessionListItem
import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.data.protocol.MessageSubType
import com.dalbero.brush.base.data.protocol.MessageType
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.ProfileTips
import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.data.protocol.RegisterDeviceResp
import com.dalbero.brush.base.data.protocol.RemoteActivity
import com.dalbero.brush.base.data.protocol.RemoteActivityInfo
import com.dalbero.brush.base.data.protocol.RemoteGoal
import com.dalbero.brush.base.data.protocol.RemoteMessage
import com.dalbero.brush.base.data.protocol.RemoteProfile
import com.dalbero.brush.base.data.protocol.RemoteProfileInfo
import com.dalbero.brush.base.data.protocol.RemoteProfileWeek
import com.dalbero.brush.base.data.protocol.RemoteProvider
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.SessionData
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.TagSeries
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.hardware.R
import com.google.gson.Gson
import org.joda.time.DateTime
import timber.log.Timber

/**
 * Singleton with no fields; each function reads only its argument plus, for profiles, application
 * resources.
 */
object RemoteDataMapper {
    /**
     * Builds a hub keyed by deviceid. Only a non-empty name, firmware version or sensor list
     * overwrites the matching HubData value; null or empty ones are skipped.
     */
    fun mapRemoteToHubData(remoteData: GetDeviceListItem): HubData {
        Timber.d("mapRemoteToHubData: remoteData $remoteData")
        // init hub data object
        val hubData = HubData(remoteData.deviceid)
        // update remote data to hub data object
        if (remoteData.devicename.isNullOrEmpty() == false) {
            hubData.hubName = remoteData.devicename!!
        }
        if (remoteData.fwversion.isNullOrEmpty() == false) {
            // The firmware text goes through DeviceUtils.hexToDecimal and is stored as the string
            // form of the result, not as the raw server text.
            hubData.firmwareVersion = DeviceUtils.hexToDecimal(remoteData.fwversion).toString()
        }
        if (remoteData.seensensors.isNullOrEmpty() == false) {
            // Converted into a List so HubData receives a List whatever collection type the
            // response uses.
            hubData.seenSensors = remoteData.seensensors!!.toList()
        }

        return hubData
    }

    /**
     * Registration variant of tag mapping: it fills series, style, temperature offset, battery
     * percentage and timestamps, but not the profile id, temperature, hex battery level,
     * notification or alarm fields that mapRemoteToTagData handles.
     */
    fun mapRegisterResponseToTagData(remoteData: RegisterDeviceResp): SensorData {
        Timber.d("mapRegisterResponseToTagData: remoteData $remoteData")
        // init tag data object
        val tagData = SensorData(remoteData.deviceid)
        // update remote data to tag data object
        if (remoteData.devicename.isNullOrEmpty() == false) {
            // The match is exact and case-sensitive: only the text "PRO" gives TagSeries.PRO, any
            // other non-empty name gives NORMAL, and a null or empty name leaves the constructor's
            // series in place.
            if (remoteData.devicename == TagSeries.PRO.name) {
                tagData.tagSeries = TagSeries.PRO
            } else {
                tagData.tagSeries = TagSeries.NORMAL
            }
        }
        if (remoteData.devicedecoration.isNullOrEmpty() == false) {
            // Decoration text is compared exactly against enum names, so "PANDA" maps to PANDA but
            // "panda" or an unknown name falls to DEFAULT. A new TagStyle constant needs a branch
            // here and in mapRemoteToTagData, or it will map to DEFAULT.
            tagData.style = when (remoteData.devicedecoration!!) {
                TagStyle.FLAMINGO.name -> TagStyle.FLAMINGO
                TagStyle.SOCCER.name -> TagStyle.SOCCER
                TagStyle.FOOTBALL.name -> TagStyle.FOOTBALL
                TagStyle.UNICORN.name -> TagStyle.UNICORN
                TagStyle.CAR.name -> TagStyle.CAR
                TagStyle.PEACOCK.name -> TagStyle.PEACOCK
                TagStyle.ORANGE.name -> TagStyle.ORANGE
                TagStyle.DRAGON.name -> TagStyle.DRAGON
                TagStyle.ASTRONAUT.name -> TagStyle.ASTRONAUT
                TagStyle.HEART.name -> TagStyle.HEART
                TagStyle.PEACE.name -> TagStyle.PEACE
                TagStyle.PRO0.name -> TagStyle.PRO0
                TagStyle.PRO1.name -> TagStyle.PRO1
                TagStyle.PRO2.name -> TagStyle.PRO2
                TagStyle.PRO3.name -> TagStyle.PRO3
                TagStyle.PRO4.name -> TagStyle.PRO4
                TagStyle.FLAG.name -> TagStyle.FLAG
                TagStyle.TRUCK.name -> TagStyle.TRUCK
                TagStyle.NFL.name -> TagStyle.NFL
                TagStyle.BASEBALL.name -> TagStyle.BASEBALL
                TagStyle.PANDA.name -> TagStyle.PANDA
                TagStyle.SURFING.name -> TagStyle.SURFING
                TagStyle.PENGUIN.name -> TagStyle.PENGUIN
                TagStyle.FOXCREAM.name -> TagStyle.FOXCREAM
                else -> TagStyle.DEFAULT
            }
        }

        // Each nullable field below is copied only when present, so a missing value keeps
        // SensorData's own value.
        remoteData.temperatureoffset?.let{
            tagData.temperatureOffset = remoteData.temperatureoffset!!
        }

        remoteData.batterypercentage?.let{
            // The percentage is widened to Double to match the SensorData field type.
            tagData.batteryPercentage = remoteData.batterypercentage!!.toDouble()
        }

        remoteData.createdtime?.let{
            tagData.createdTime = remoteData.createdtime!!
        }

        remoteData.lastupdatedtime?.let{
            tagData.lastUpdatedTime = remoteData.lastupdatedtime!!
        }

        Timber.d("tagData: $tagData")

        return tagData
    }

    /**
     * Full tag mapping from a device-list entry. Series and style follow the same rules as
     * mapRegisterResponseToTagData, and the battery arrives as hex text that is decoded into a
     * level.
     */
    fun mapRemoteToTagData(remoteData: GetDeviceListItem): SensorData {
        Timber.d("mapRemoteToTagData: remoteData $remoteData")
        // init tag data object
        val tagData = SensorData(remoteData.deviceid)
        // update remote data to tag data object
        if (remoteData.devicename.isNullOrEmpty() == false) {
            if (remoteData.devicename == TagSeries.PRO.name) {
                tagData.tagSeries = TagSeries.PRO
            } else {
                tagData.tagSeries = TagSeries.NORMAL
            }
        }
        if (remoteData.devicedecoration.isNullOrEmpty() == false) {
            tagData.style = when (remoteData.devicedecoration!!) {
                TagStyle.FLAMINGO.name -> TagStyle.FLAMINGO
                TagStyle.SOCCER.name -> TagStyle.SOCCER
                TagStyle.FOOTBALL.name -> TagStyle.FOOTBALL
                TagStyle.UNICORN.name -> TagStyle.UNICORN
                TagStyle.CAR.name -> TagStyle.CAR
                TagStyle.PEACOCK.name -> TagStyle.PEACOCK
                TagStyle.ORANGE.name -> TagStyle.ORANGE
                TagStyle.DRAGON.name -> TagStyle.DRAGON
                TagStyle.ASTRONAUT.name -> TagStyle.ASTRONAUT
                TagStyle.HEART.name -> TagStyle.HEART
                TagStyle.PEACE.name -> TagStyle.PEACE
                TagStyle.PRO0.name -> TagStyle.PRO0
                TagStyle.PRO1.name -> TagStyle.PRO1
                TagStyle.PRO2.name -> TagStyle.PRO2
                TagStyle.PRO3.name -> TagStyle.PRO3
                TagStyle.PRO4.name -> TagStyle.PRO4
                TagStyle.FLAG.name -> TagStyle.FLAG
                TagStyle.TRUCK.name -> TagStyle.TRUCK
                TagStyle.NFL.name -> TagStyle.NFL
                TagStyle.BASEBALL.name -> TagStyle.BASEBALL
                TagStyle.PANDA.name -> TagStyle.PANDA
                TagStyle.SURFING.name -> TagStyle.SURFING
                TagStyle.PENGUIN.name -> TagStyle.PENGUIN
                TagStyle.FOXCREAM.name -> TagStyle.FOXCREAM
                else -> TagStyle.DEFAULT
            }
        }

        // Links the tag to a profile only when the server reports one.
        remoteData.profileid?.let{
            tagData.profileId = remoteData.profileid!!
        }

        remoteData.temperatureinc?.let{
            tagData.temperature = remoteData.temperatureinc!!.toDouble()
        }

        remoteData.temperatureoffset?.let{
            tagData.temperatureOffset = remoteData.temperatureoffset!!
        }

        // The hex text is read as a 16-bit big-endian number. For example "C1C" is padded to
        // "0C1C", giving bytes 0x0C and 0x1C, so result = 12*256 + 28 = 3100 and batteryLevel =
        // 3.1.
        remoteData.battery?.let{
            // pad a 3-digit battery hex string to 4 digits (2 bytes)
            val battery = if (remoteData.battery!!.length == 3)
                "0${remoteData.battery!!}" else remoteData.battery!!
            // Two bytes are needed after padding. If DeviceUtils.hexStringToBytes returns fewer
            // than two, the indexing on the next line throws.
            val bytes = DeviceUtils.hexStringToBytes(battery)
            // Kotlin bytes are signed, and `and 0xFF` stops sign extension. A byte 0x9C would
            // otherwise read as -100; masked, it reads as 156.
            val result = ((bytes[0].toInt() and 0xFF) shl 8) or (bytes[1].toInt() and 0xFF)
            // The raw value is divided by 1000 to get the stored level, so 3100 becomes 3.1 and
            // 4095 becomes 4.095.
            tagData.batteryLevel = result.toDouble() / 1000

            // Logs the raw hex next to the decoded integer so the conversion can be checked
            // against device output.
            Timber.d("battery hex: ${remoteData.battery!!}, result: $result")
        }

        remoteData.batterypercentage?.let{
            tagData.batteryPercentage = remoteData.batterypercentage!!.toDouble()
        }

        // The three notification flags are copied as they are; only null skips them.
        remoteData.notification?.let{
            tagData.notification = remoteData.notification!!
        }

        remoteData.perconsumptionnotification?.let{
            tagData.perConsumptionNotification = remoteData.perconsumptionnotification!!
        }

        remoteData.idlenotification?.let{
            tagData.idleNotification = remoteData.idlenotification!!
        }

        remoteData.alarmamfullhour?.let{
            // Alarm hours are widened to Long for the SensorData fields.
            tagData.alarmAmFullHour = remoteData.alarmamfullhour!!.toLong()
        }

        remoteData.alarmpmfullhour?.let{
            tagData.alarmPmFullHour = remoteData.alarmpmfullhour!!.toLong()
        }

        // Assigned unconditionally, unlike the fields around it, so a null createdtime replaces
        // whatever value SensorData started with.
        tagData.createdTime = remoteData.createdtime

        // The last-updated time is copied only when present.
        remoteData.lastupdatedtime?.let{
            tagData.lastUpdatedTime = remoteData.lastupdatedtime!!
        }

        Timber.d("tagData: $tagData")

        return tagData
    }

    /**
     * Builds a profile. profileid must be non-null, because the `!!` throws otherwise. Scores and
     * tips come from the JSON text in `info`.
     */
    fun mapRemoteToProfileData(remoteData: RemoteProfile): ProfileData {
        Timber.d("mapRemoteToProfileData: remoteData $remoteData")
        // init profile data object
        val profileData = ProfileData(remoteData.profileid!!)
        // The tip arrays are loaded on every call, even when `info` holds no numeric tips. This
        // needs BaseApplication.context to be set before any profile is mapped.
        val context = BaseApplication.context
        val tipsTitleArray = context.resources.getStringArray(R.array.tips_title)
        val tipsContentArray = context.resources.getStringArray(R.array.tips_content)
        // update remote data to profile data object
        if (remoteData.firstname.isNullOrEmpty() == false) {
            profileData.firstName = remoteData.firstname!!
        }

        if(remoteData.avatarid.isNullOrEmpty() == false) {
            profileData.profileImageUrl = remoteData.avatarid!!
        }


        // Only an explicit true is copied. False or null leaves leftHanded at ProfileData's own
        // value.
        if(remoteData.lefthand == true) {
            profileData.leftHanded = true
        }

        if(remoteData.sex != null) {
            // Only the exact lower-case "m" or "f" sets a sex. Any other text, such as "M" or "x",
            // leaves the field unchanged.
            if(remoteData.sex == "m") {
                profileData.sex = Sex.MALE
            } else if(remoteData.sex == "f"){
                profileData.sex = Sex.FEMALE
            }
        }

        // Age and the three birthday parts are copied independently, so a partial date can be
        // stored.
        remoteData.age?.let{
            profileData.age = remoteData.age!!
        }

        remoteData.birthday?.let{
            profileData.day = remoteData.birthday!!
        }

        remoteData.birthmonth?.let{
            profileData.month = remoteData.birthmonth!!
        }

        remoteData.birthyear?.let{
            profileData.year = remoteData.birthyear!!
        }

        if (remoteData.buzzertimer != null) {
            profileData.buzzerTimer = remoteData.buzzertimer!!
        }

        // Any non-null value other than exactly "manual" becomes ELECTRIC, including empty or
        // unknown strings.
        if (remoteData.toothbrushtype != null) {
            if (remoteData.toothbrushtype == "manual") {
                profileData.toothBrushType = ToothBrushType.MANUAL
            } else {
                profileData.toothBrushType = ToothBrushType.ELECTRIC
            }
        }

        if(remoteData.lastactivitytime.isNullOrEmpty() == false) {
            profileData.lastActivityTime = remoteData.lastactivitytime!!
        }

        // The four notification switches map to the isTurnOn… flags. The am/pm hours below go to
        // amNotification and pmNotification.
        remoteData.notification?.let{
            profileData.isTurnOnNotification = remoteData.notification!!
        }

        remoteData.emailnotification?.let{
            profileData.isTurnOnEmail = remoteData.emailnotification!!
        }

        remoteData.idlenotification?.let{
            profileData.isTurnOnIdle = remoteData.idlenotification!!
        }

        remoteData.perconsumptionnotification?.let{
            profileData.isTurnOnConsumption = remoteData.perconsumptionnotification!!
        }

        remoteData.amhr?.let{
            profileData.amNotification = remoteData.amhr!!
        }

        remoteData.pmhr?.let{
            profileData.pmNotification = remoteData.pmhr!!
        }

        remoteData.createdtime?.let{
            profileData.createdTime = remoteData.createdtime!!
        }

        // Scores and tips are read only when `info` holds text.
        if(remoteData.info.isNullOrEmpty() == false)
        {
            // `info` is JSON text deserialized into RemoteProfileInfo. Malformed JSON makes Gson
            // throw JsonSyntaxException, which propagates out of this mapper.
            val profileInfo = Gson().fromJson(remoteData.info, RemoteProfileInfo::class.java)

            profileInfo.ranking?.let{
                profileData.rankScore = profileInfo.ranking!!
            }

            profileInfo.consistencyscore?.let{
                profileData.consistencyScore = profileInfo.consistencyscore!!
            }

            profileInfo.countscore?.let{
                profileData.countScore = profileInfo.countscore!!
            }

            profileInfo.movementscore?.let{
                // The server's movement score is stored as the technique score.
                profileData.techniqueScore = profileInfo.movementscore!!
            }

            profileInfo.efficiencyscore?.let{
                profileData.efficiencyScore = profileInfo.efficiencyscore!!
            }

            profileInfo.quadrantscore?.let{
                profileData.quadrantScore = profileInfo.quadrantscore!!
            }

            profileInfo.durationscore?.let{
                profileData.durationScore = profileInfo.durationscore!!
            }

            // This list replaces profileData.tips whenever `info` is present, so a profile whose
            // tip1 is null ends up with an empty tip list.
            var tips: ArrayList<ProfileTips> = ArrayList()
            // tip1 alone decides the format for all five tips. If tip1 is null, no tips are added
            // even when tip2 to tip5 are set.
            if(profileInfo.tip1 != null)
            {
                // tips are either "|"-separated text or 1-based indexes into the bundled tip arrays
                if(profileInfo.tip1!!.contains('|'))
                {
                    if (profileInfo.tip1.isNullOrEmpty() == false) {
                        val array: List<String> = profileInfo.tip1!!.split("|")
                        val tip = ProfileTips(array[0], array[1], array[2])
                        tips.add(tip)
                    }

                    // tip2 to tip5 are assumed to use tip1's format and are skipped only when null
                    // or empty.
                    if (profileInfo.tip2.isNullOrEmpty() == false) {
                        val array: List<String> = profileInfo.tip2!!.split("|")
                        val tip = ProfileTips(array[0], array[1], array[2])
                        tips.add(tip)
                    }

                    if (profileInfo.tip3.isNullOrEmpty() == false) {
                        val array: List<String> = profileInfo.tip3!!.split("|")
                        val tip = ProfileTips(array[0], array[1], array[2])
                        tips.add(tip)
                    }

                    if (profileInfo.tip4.isNullOrEmpty() == false) {
                        val array: List<String> = profileInfo.tip4!!.split("|")
                        val tip = ProfileTips(array[0], array[1], array[2])
                        tips.add(tip)
                    }

                    if (profileInfo.tip5.isNullOrEmpty() == false) {
                        val array: List<String> = profileInfo.tip5!!.split("|")
                        val tip = ProfileTips(array[0], array[1], array[2])
                        tips.add(tip)
                    }
                }
                else
                {
                    // Index format: each tip is a 1-based number into the parallel tips_title and
                    // tips_content arrays. For example "3" gives index 2, the third title and
                    // content.
                    if(profileInfo.tip1 != null) {
                        // Non-numeric text, including an empty string (only null is skipped in
                        // this branch), throws NumberFormatException. A value of 0 or above the
                        // array size throws an index error.
                        val index = profileInfo.tip1!!.toInt() - 1
                        val tip = ProfileTips(tipsTitleArray[index], tipsContentArray[index])
                        tips.add(tip)
                    }

                    // tip2 to tip5 go through the same index lookup, in order, so tips keeps their
                    // numbering order.
                    if(profileInfo.tip2 != null) {
                        val index = profileInfo.tip2!!.toInt() - 1
                        val tip = ProfileTips(tipsTitleArray[index], tipsContentArray[index])
                        tips.add(tip)
                    }

                    if(profileInfo.tip3 != null) {
                        val index = profileInfo.tip3!!.toInt() - 1
                        val tip = ProfileTips(tipsTitleArray[index], tipsContentArray[index])
                        tips.add(tip)
                    }

                    if(profileInfo.tip4 != null) {
                        val index = profileInfo.tip4!!.toInt() - 1
                        val tip = ProfileTips(tipsTitleArray[index], tipsContentArray[index])
                        tips.add(tip)
                    }

                    if(profileInfo.tip5 != null) {
                        val index = profileInfo.tip5!!.toInt() - 1
                        val tip = ProfileTips(tipsTitleArray[index], tipsContentArray[index])
                        tips.add(tip)
                    }
                }
            }
            // Stores the collected tips, which may be empty.
            profileData.tips = tips
        }

        return profileData
    }

    /**
     * Maps one profile week. Each goal field is copied when present, and every activity is turned
     * into a BrushActivity through mapRemoteToBrushActivity.
     */
    fun mapRemoteToWeekActivityData(remoteData: RemoteProfileWeek): WeekActivityData {
        Timber.d("mapRemoteToWeekActivityData: remoteData $remoteData")
        // init week activity object
        val weekData = WeekActivityData(remoteData.profileid)
        // update remote data to week activity object
        remoteData.week?.let{
            weekData.weekIndex = remoteData.week!!
        }

        // Week start and end times are kept as text; empty strings are skipped.
        if(remoteData.weekstarttimeutc.isNullOrEmpty() == false) {
            weekData.weekStartTime = remoteData.weekstarttimeutc!!
        }

        if(remoteData.weekendtimeutc.isNullOrEmpty() == false) {
            weekData.weekEndTime = remoteData.weekendtimeutc!!
        }


        // The goal is mapped inline rather than through mapRemoteToProfileGoal. The difference is
        // that here allowance is copied only when positive.
        if(remoteData.goal != null) {
            val profileGoal = ProfileGoal()

            if(remoteData.goal!!.count != null) {
                profileGoal.count = remoteData.goal!!.count!!
            }

            if(remoteData.goal!!.avgduration != null) {
                profileGoal.avgDuration = remoteData.goal!!.avgduration!!
            }

            if(remoteData.goal!!.allowrance != null) {
                // A server allowance of 0 or less leaves ProfileGoal's own allowance in place.
                // mapRemoteToProfileGoal would copy that 0.
                if(remoteData.goal!!.allowrance!! > 0) {
                    profileGoal.allowance = remoteData.goal!!.allowrance!!
                }
            }

            if(remoteData.goal!!.customgoal != null) {
                profileGoal.customGoal = remoteData.goal!!.customgoal!!
            }

            if(remoteData.goal!!.epochweekindex != null) {
                profileGoal.weekIndex = remoteData.goal!!.epochweekindex!!
            }

            // weekData.goal is set only when the server sent a goal, so a week without one keeps
            // WeekActivityData's own goal value.
            weekData.goal = profileGoal
        }

        remoteData.meetgoal?.let{
            weekData.meetGoal = remoteData.meetgoal!!
        }

        if(remoteData.activities.isNullOrEmpty() == false)
        {
            // Activities are mapped one by one in server order. The result is made mutable so
            // later code can add or remove entries.
            weekData.activityList = remoteData.activities!!.map {
                mapRemoteToBrushActivity(it)
            }.toMutableList()
        }

        if(remoteData.vacations.isNullOrEmpty() == false)
        {
            // Vacations are handed over as is, with no per-item mapping.
            weekData.vacations = remoteData.vacations
        }

        return weekData
    }

    /**
     * Builds a brush activity from its JSON `info` payload plus the created time, which also sets
     * the day and last-day-pm flags used to group sessions.
     */
    fun mapRemoteToBrushActivity(remoteActivity: RemoteActivity): BrushActivity {
        Timber.d("mapRemoteToBrushActivity: remoteActivity $remoteActivity")
        // init brush activity object
        val brushActivity = BrushActivity()
        // update remote activity to brush activity object
        remoteActivity.profileid?.let{
            brushActivity.profileId = remoteActivity.profileid!!
        }

        // Gson returns null for null or empty JSON text, hence the nullable type. In that case
        // every info-derived field keeps BrushActivity's own value.
        val remoteActivityInfo: RemoteActivityInfo? = Gson().fromJson(remoteActivity.info, RemoteActivityInfo::class.java)
        remoteActivityInfo?.let{
            remoteActivityInfo.brushinglength?.let{
                // Duration, log duration, start and end are all divided by 10, so the four values
                // stay in one common unit relative to each other.
                brushActivity.duration = remoteActivityInfo.brushinglength!! / 10
            }

            remoteActivityInfo.loglength?.let{
                brushActivity.logDuration = remoteActivityInfo.loglength!! / 10
            }

            remoteActivityInfo.start?.let{
                brushActivity.start = remoteActivityInfo.start!! / 10
            }

            remoteActivityInfo.end?.let{
                brushActivity.end = remoteActivityInfo.end!! / 10
            }

            // The consistency score and the three stroke-direction values are copied directly.
            remoteActivityInfo.consistencyscore?.let{
                brushActivity.consistencyScore = remoteActivityInfo.consistencyscore!!
            }

            remoteActivityInfo.circular?.let{
                brushActivity.circular = remoteActivityInfo.circular!!
            }

            remoteActivityInfo.leftright?.let{
                // leftright becomes horizontal and updown becomes vertical.
                brushActivity.horizontal = remoteActivityInfo.leftright!!
            }

            remoteActivityInfo.updown?.let{
                brushActivity.vertical = remoteActivityInfo.updown!!
            }

            // The eight zone values are copied one to one; the server's "down" becomes "Bottom" in
            // the model's names.
            remoteActivityInfo.in_up_left?.let{
                brushActivity.inUpLeft = remoteActivityInfo.in_up_left!!
            }

            remoteActivityInfo.in_up_right?.let{
                brushActivity.inUpRight = remoteActivityInfo.in_up_right!!
            }

            remoteActivityInfo.in_down_left?.let{
                brushActivity.inBottomLeft = remoteActivityInfo.in_down_left!!
            }

            remoteActivityInfo.in_down_right?.let{
                brushActivity.inBottomRight = remoteActivityInfo.in_down_right!!
            }

            remoteActivityInfo.out_up_left?.let{
                brushActivity.outUpLeft = remoteActivityInfo.out_up_left!!
            }

            remoteActivityInfo.out_up_right?.let{
                brushActivity.outUpRight = remoteActivityInfo.out_up_right!!
            }

            remoteActivityInfo.out_down_left?.let{
                brushActivity.outBottomLeft = remoteActivityInfo.out_down_left!!
            }

            remoteActivityInfo.out_down_right?.let{
                brushActivity.outBottomRight = remoteActivityInfo.out_down_right!!
            }

            // quadrantColor is copied unchanged.
            remoteActivityInfo.quadrantColor?.let{
                brushActivity.quadrantColor = remoteActivityInfo.quadrantColor!!
            }
        }

        remoteActivity.createdtime?.let {
            brushActivity.createTime = remoteActivity.createdtime!!
            // The timestamp text is parsed by Joda's DateTime, which throws
            // IllegalArgumentException on text it cannot parse. It is then printed with the hour
            // formatter from FormatterUtils and read back as an Int, so the formatter's output
            // must be numeric.
            val hour = FormatterUtils.getHourFormatterForZoneId()
                .print(DateTime(remoteActivity.createdtime))
                .toInt()

            // check if the activity time is in the daytime
            brushActivity.isDay = hour in 3..11

            // check if the activity time is in the last days pm time
            if (hour <= 2) {
                // For example, hour 1 gives isDay false and isLastDayPm true, hour 7 gives isDay
                // true, and hour 15 gives neither. isLastDayPm is never set back to false here, so
                // hours 3 to 23 keep BrushActivity's own value.
                brushActivity.isLastDayPm = true
            }
        }

        // The id of the device that recorded the activity is copied only when present.
        remoteActivity.deviceid?.let{
            brushActivity.deviceId = remoteActivity.deviceid!!
        }

        return brushActivity
    }

    /**
     * Standalone goal mapping. Every non-null field is copied, including an allowance of 0 or
     * below, which the inline goal mapping in mapRemoteToWeekActivityData skips.
     */
    fun mapRemoteToProfileGoal(remoteData: RemoteGoal): ProfileGoal {
        Timber.d("mapRemoteToProfileGoal: remoteData $remoteData")
        // init profile goal
        val profileGoal = ProfileGoal()
        // update remote profile goal to profile goal
        remoteData.count?.let{
            profileGoal.count = remoteData.count!!
        }

        remoteData.avgduration?.let{
            profileGoal.avgDuration = remoteData.avgduration!!
        }

        remoteData.allowrance?.let{
            profileGoal.allowance = remoteData.allowrance!!
        }

        remoteData.customgoal?.let{
            profileGoal.customGoal = remoteData.customgoal!!
        }

        remoteData.epochweekindex?.let{
            profileGoal.weekIndex = remoteData.epochweekindex!!
        }

        return profileGoal
    }

    /**
     * Maps an ongoing session keyed by deviceid.
     */
    fun mapRemoteToSessionData(remoteData: GetOnGoingSessionListItem): SessionData {
        Timber.d("mapRemoteToSessionData: remoteData $remoteData")
        // init session data object
        val sessionData = SessionData(remoteData.deviceid)
        // update remote data to session data object
        sessionData.createdTime = remoteData.createdtime
        sessionData.activityCounter = remoteData.activitycounter
        // The serving count goes through toInt() to fit the SessionData field.
        sessionData.productDepletingServingCount = remoteData.productdepletingservingcount.toInt()

        return sessionData
    }

    /**
     * Maps a provider. Each field is skipped only when null, so empty strings are copied and can
     * overwrite ProviderData's own values.
     */
    fun mapRemoteToProviderData(remoteData: RemoteProvider): ProviderData {
        Timber.d("mapRemoteToProviderData: remoteData $remoteData")
        // init provider data object
        val providerData = ProviderData(remoteData.providerid)
        // update remote data to provider data object
        remoteData.providername?.let {
            providerData.providerName = remoteData.providername!!
        }

        remoteData.providerlastname?.let {
            providerData.providerLastName = remoteData.providerlastname!!
        }

        remoteData.providertitle?.let {
            providerData.providerTitle = remoteData.providertitle!!
        }

        remoteData.provideremail?.let {
            providerData.providerEmail = remoteData.provideremail!!
        }

        // The office phone goes to providerPhone, and the office address, city, state and zip
        // fields go to the shorter provider… names.
        remoteData.providerofficephone?.let {
            providerData.providerPhone = remoteData.providerofficephone!!
        }

        remoteData.providerdescription?.let {
            providerData.providerDescription = remoteData.providerdescription!!
        }

        remoteData.providercaption?.let {
            providerData.providerCaption = remoteData.providercaption!!
        }

        remoteData.providerofficename?.let {
            providerData.providerOfficeName = remoteData.providerofficename!!
        }

        remoteData.providerwebsite?.let {
            providerData.providerWebsite = remoteData.providerwebsite!!
        }

        remoteData.providerofficeaddress1?.let {
            providerData.providerAddress1 = remoteData.providerofficeaddress1!!
        }

        remoteData.providerofficeaddress2?.let {
            providerData.providerAddress2 = remoteData.providerofficeaddress2!!
        }

        remoteData.providerofficecity?.let {
            providerData.providerCity = remoteData.providerofficecity!!
        }

        remoteData.providerofficestate?.let {
            providerData.providerState = remoteData.providerofficestate!!
        }

        remoteData.providerofficezipcode?.let {
            providerData.providerZipCode = remoteData.providerofficezipcode!!
        }

        remoteData.provideravatar?.let {
            providerData.providerAvatar = remoteData.provideravatar!!
        }

        return providerData
    }

    /**
     * Maps a message. The type and subtype are numeric positions in the MessageType and
     * MessageSubType enums, and text fields are copied only when non-empty.
     */
    fun mapRemoteToMessageData(remoteData: RemoteMessage): MessageData {
        Timber.d("mapRemoteToMessageData: remoteData $remoteData")
        // init message data object
        val messageData = MessageData(remoteData.messageid)

        if(remoteData.type.isNullOrEmpty() == false) {
            // The type text is parsed to Int and compared with enum ordinals, so "1" picks the
            // second declared MessageType. Non-numeric text throws NumberFormatException, an
            // unknown number falls back to SYSTEM_TO_CUSTOMER, and reordering the enum constants
            // changes the mapping.
            messageData.type = MessageType.values().find{
                it.ordinal == remoteData.type!!.toInt()
            } ?: MessageType.SYSTEM_TO_CUSTOMER
        }

        if(remoteData.subtype != null) {
            // Subtype also matches by ordinal but has no fallback, so an unknown number stores
            // null.
            messageData.subType = MessageSubType.values().find{
                it.ordinal == remoteData.subtype
            }
        }

        // Sender name, avatar, title and body are skipped when empty, unlike in the provider
        // mapper.
        if(remoteData.fromname.isNullOrEmpty() == false) {
            messageData.senderName = remoteData.fromname!!
        }

        if(remoteData.fromavatar.isNullOrEmpty() == false) {
            // The sender avatar is stored in the field spelled avantar.
            messageData.avantar = remoteData.fromavatar!!
        }

        if(remoteData.title.isNullOrEmpty() == false) {
            messageData.title = remoteData.title!!
        }

        if(remoteData.body.isNullOrEmpty() == false) {
            messageData.body = remoteData.body!!
        }

        // Both timestamps stay as the server's text.
        if(remoteData.createdtime.isNullOrEmpty() == false) {
            messageData.createTime = remoteData.createdtime!!
        }

        if(remoteData.lastupdatedtime.isNullOrEmpty() == false) {
            messageData.lastUpdatedTime = remoteData.lastupdatedtime!!
        }

        // The sub-recipient id and the extra payload are copied only when non-empty.
        if(remoteData.subreceipientid.isNullOrEmpty() == false) {
            messageData.subReceipientId = remoteData.subreceipientid!!
        }

        if(remoteData.extra.isNullOrEmpty() == false) {
            messageData.extra = remoteData.extra!!
        }

        return messageData
    }
}
