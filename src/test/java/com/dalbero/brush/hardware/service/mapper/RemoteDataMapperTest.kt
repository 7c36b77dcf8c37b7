/*
 * Robolectric tests of RemoteDataMapper turning server records into app data. It maps device list
 * items into tag and hub data, remote profiles into profile data with scores and tips, and a
 * remote week into activity records. The default time zone is fixed to Asia/Shanghai before each
 * test and restored after it, because the day and evening flags of activities are judged in local
 * time.
 */
package com.dalbero.brush.hardware.service.mapper

import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.base.data.protocol.GetDeviceListItem
import com.dalbero.brush.base.data.protocol.HubSeenSensorItem
import com.dalbero.brush.base.data.protocol.ProfileTips
import com.dalbero.brush.base.data.protocol.RemoteActivity
import com.dalbero.brush.base.data.protocol.RemoteGoal
import com.dalbero.brush.base.data.protocol.RemoteProfile
import com.dalbero.brush.base.data.protocol.RemoteProfileWeek
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.TagSeries
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.hardware.R
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteDataMapperTest {

    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        BaseApplication.context = RuntimeEnvironment.getApplication()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Builds a GetDeviceListItem with a fixed id, user, time and other fields; only the named
     * parameters vary between cases.
     */
    private fun device(type: DeviceType, name: String? = null, decoration: String? = null, battery: String? = null,
                       temperature: Int? = null, fw: String? = null, seen: List<HubSeenSensorItem>? = null) =
        GetDeviceListItem("C544CE9C3C7E", type, name, decoration, "86-1", "2024-03-01T08:00:00.000Z", "", null,
            battery, 80.0, temperature, 2, null, null, null, false, null, null, 8, 20, "p1", seen, fw)

    @Test
    fun devicesFromTheServer() {
        val tag = RemoteDataMapper.mapRemoteToTagData(device(DeviceType.SENSOR, "PRO", "PENGUIN", "BB8", 36))
        assertEquals(TagSeries.PRO, tag.tagSeries)
        assertEquals(TagStyle.PENGUIN, tag.style)
        assertEquals(3.0, tag.batteryLevel, 0.0)  // hex 0BB8 = 3000 mV
        assertEquals(36.0, tag.temperature, 0.0)
        // An unrecognized decoration falls back to the DEFAULT style.
        assertEquals(TagStyle.DEFAULT, RemoteDataMapper.mapRemoteToTagData(device(DeviceType.SENSOR, decoration = "X")).style)

        val seen = listOf(HubSeenSensorItem("C544CE9C3C7E", -60))
        val hub = RemoteDataMapper.mapRemoteToHubData(device(DeviceType.HUB, "Hub", fw = "1A", seen = seen))
        // The firmware "1A" is read as hex and returned as decimal "26", and the seen-sensor list
        // passes through as given.
        assertEquals("26", hub.firmwareVersion)
        assertEquals(seen, hub.seenSensors)
    }

    @Test
    fun profilesWithScoresAndTips() {
        // Numeric tips index the tips_title and tips_content arrays from 1, so "2" gives index 1
        // and "1" gives index 0, in tip1, tip2 order.
        val titles = BaseApplication.context.resources.getStringArray(R.array.tips_title)
        val contents = BaseApplication.context.resources.getStringArray(R.array.tips_content)
        // info is a JSON string that holds the ranking, the movement score and the two tips.
        val remote = RemoteProfile("p1", userid = "86-1", firstname = "Ann", sex = "f", toothbrushtype = "manual",
            notification = true, emailnotification = false, idlenotification = true, amhr = 8,
            info = """{"ranking":0.7,"movementscore":55.0,"tip1":"2","tip2":"1"}""")
        val profile = RemoteDataMapper.mapRemoteToProfileData(remote)
        assertEquals(Sex.FEMALE, profile.sex)
        assertEquals(ToothBrushType.MANUAL, profile.toothBrushType)
        assertTrue(profile.isTurnOnNotification && profile.isTurnOnIdle && !profile.isTurnOnEmail)
        // ranking becomes rankScore and movementscore becomes techniqueScore, both unchanged.
        assertEquals(listOf(0.7, 55.0), listOf(profile.rankScore, profile.techniqueScore))
        assertEquals(listOf(ProfileTips(titles[1], contents[1]), ProfileTips(titles[0], contents[0])), profile.tips)

        // A tip that is not a number is split on | into the three parts of a ProfileTips.
        val written = RemoteDataMapper.mapRemoteToProfileData(
            remote.copy(info = """{"tip1":"Floss|Every day|a","tip2":"Rinse|After meals|b"}"""))
        assertEquals(listOf(ProfileTips("Floss", "Every day", "a"), ProfileTips("Rinse", "After meals", "b")), written.tips)
    }

    @Test
    fun weeksOfBrushingRecords() {
        // Lengths are divided by 10: brushinglength 1250 gives a duration of 125, loglength 1300
        // gives 130, start 20 gives 2, and end 1270 gives 127.
        val info = """{"brushinglength":1250,"loglength":1300,"start":20,"end":1270,"circular":0.5}"""
        val morning = RemoteActivity(deviceid = "d1", profileid = "p1", createdtime = "2024-03-01T00:30:00.000Z", info = info)
        val lateNight = morning.copy(createdtime = "2024-03-01T17:30:00.000Z")  // 01:30 next day in Shanghai
        // The goal's allowrance field becomes allowance, and the week index is kept as given.
        val week = RemoteDataMapper.mapRemoteToWeekActivityData(RemoteProfileWeek("p1", 2826,
            goal = RemoteGoal(count = 10, allowrance = 0), activities = listOf(morning, lateNight)))
        assertEquals(2826, week.weekIndex)
        assertEquals(listOf(10, 0), listOf(week.goal!!.count, week.goal!!.allowance))
        val (day, night) = week.activityList!!
        assertEquals(listOf(125, 130, 2, 127), listOf(day.duration, day.logDuration, day.start, day.end))
        // 00:30 UTC is 08:30 in Shanghai, so that record is a day record. 17:30 UTC is 01:30 the
        // next day, so that record is not a day record and has isLastDayPm set.
        assertTrue(day.isDay && !day.isLastDayPm)
        assertTrue(!night.isDay && night.isLastDayPm)
    }
}
