/*
 * Tests a profile's dashboard, HomeProfileActivity, against a test server loaded with JSON built
 * here. All times in that JSON are computed from the current week index, so "this week" and "last
 * week" always hold the intended activities whenever the test runs. Every dashboard opens the way
 * a user would: build home, let the main looper run, click a profile row, then take the started
 * screen with next. The helpers lay RecyclerViews out so their rows exist, let fragment
 * transactions commit before a sheet is read, and turn the last dialog's wheel with touch events.
 * The tests cover values shown from the data, week paging limited by the profile's creation, goal
 * and timer edits saved to the server, hand-overs to other screens, and sharing.
 */
package com.dalbero.brush.app.ui.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.base.utils.DateUtils
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.app.ui.fragment.ManageGoalBottomSheetDialogFragment
import com.dalbero.brush.hardware.ui.activity.ManageProfileActivity
import com.dalbero.brush.hardware.ui.activity.ProfileDetailActivity
import com.dalbero.brush.hardware.ui.activity.SetUpTagActivity
import com.dalbero.brush.hardware.ui.activity.TrackerDetailActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.aigestudio.wheelpicker.WheelPicker
import android.content.Intent
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.charts.CombinedChart
import kotlinx.android.synthetic.main.activity_home_profile.*
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A profile's dashboard, opened from its home row, against the stand-in with two profiles and two weeks. */
@RunWith(RobolectricTestRunner::class)
class DashboardJobsTest {

    /**
     * This is the app's own week index, so the data below lands in whatever week the app treats as
     * current.
     */
    private val week = DateUtils.getCurrentWeekIndex()
    /**
     * The epoch's first day is a Thursday, so going back 4 days gives a Sunday. Adding week*7 days
     * reaches the Sunday that starts week index `week`. For example, week 1 gives day 3 after the
     * epoch.
     */
    private val sunday = LocalDate(1970, 1, 1).plusDays(week * 7 - 4)

    /**
     * Day and hour count from that Sunday's midnight in the JVM's default zone. The result is then
     * written as a UTC time. A negative day reaches into earlier weeks.
     */
    private fun at(day: Int, hour: Int) = sunday.plusDays(day).toDateTimeAtStartOfDay().plusHours(hour).toDateTime(org.joda.time.DateTimeZone.UTC)

    /**
     * The app's info string stores the brushing length as secs*10. For example, 100 s is written
     * as 1000. The inner quotes are escaped because info is itself a JSON string.
     */
    private fun activity(day: Int, hour: Int, secs: Int) =
        """{"deviceid":"TAG-0001","profileid":"p1","createdtime":"${at(day, hour)}","info":"{\"brushinglength\":${secs * 10}}"}"""

    /**
     * A week runs from day (index - week) * 7 to seven days later. For week - 1 that is day -7 to
     * day 0, which is why the activity at day -5 falls in last week.
     */
    private fun weekOf(index: Int, goal: String, activities: List<String>) =
        """{"profileid":"p1","week":$index,"weekstarttimeutc":"${at((index - week) * 7, 0)}","weekendtimeutc":"${at((index - week) * 7 + 7, 0)}",
           "meetgoal":false,"goal":$goal,"activities":[${activities.joinToString(",")}]}"""

    /**
     * The dashboard shows each score times 100 and caps it at 100. That gives 50, 60, 70, 90, 40,
     * and 100 for consistency's 1.3. A ranking of 0.8 becomes "Top 20%". Four tips are given, but
     * only three are shown.
     */
    private val info = """{\"ranking\":0.8,\"countscore\":0.5,\"quadrantscore\":0.6,\"efficiencyscore\":0.7,\"durationscore\":0.9,\"movementscore\":0.4,\"consistencyscore\":1.3,""" +
        """\"tip1\":\"Slow down|Brush each side for 30 s|a\",\"tip2\":\"Night|Brush before bed|b\",\"tip3\":\"Angle|Hold at 45 degrees|c\",\"tip4\":\"Fourth|Not shown|d\"}"""

    /**
     * Token t1 belongs to the user. Profile p1 was created at day -6, which is inside last week,
     * so two weeks back lies before its creation. p1 has scores, a 150 s buzzer timer and tracker
     * TAG-00A7. p2 has neither scores nor a tracker. This week's goal is 14 brushings of 120 s
     * with a 10 allowance. Last week's goal has a custom reward instead.
     */
    private val data = """{
      "tokens": {"t1": "86-13800000000"},
      "profiles": [
        {"profileid":"p1","userid":"86-13800000000","firstname":"Lin","birthyear":2015,"birthmonth":6,"birthday":1,"sex":"f","lefthand":false,"toothbrushtype":"electric","amhr":7,"pmhr":20,"buzzertimer":150,"timezone":"UTC","createdtime":"${at(-6, 0)}","lastupdatedtime":"2026-04-01T08:00:00.000Z","info":"$info"},
        {"profileid":"p2","userid":"86-13800000000","firstname":"Bo","birthyear":2017,"birthmonth":1,"birthday":2,"sex":"m","lefthand":false,"toothbrushtype":"manual","amhr":7,"pmhr":20,"timezone":"UTC","createdtime":"2026-04-02T08:00:00.000Z","lastupdatedtime":"2026-04-02T08:00:00.000Z"}],
      "devices": [
        {"deviceid":"HUB-0001","devicetype":"HUB","devicename":"Bathroom","userid":"86-13800000000","fwversion":"0102","createdtime":"2026-04-01T08:05:00.000Z","lastupdatedtime":"2026-04-01T08:05:00.000Z"},
        {"deviceid":"TAG-00A7","devicetype":"SENSOR","devicename":"NORMAL","devicedecoration":"PANDA","userid":"86-13800000000","profileid":"p1",
         "battery":"0BB8","batterypercentage":80.0,"temperatureinc":24,"temperatureoffset":1,"createdtime":"2026-04-01T08:06:00.000Z","lastupdatedtime":"2026-05-06T12:00:00.000Z"}],
      "sessions": [{"userid":"86-13800000000","deviceid":"TAG-00A7","sessioncounter":42,"issessioncomplete":false,"activitycounter":3,"productdepletingservingcount":13,"createdtime":"2026-05-06T12:00:00.000Z"}],
      "weeks": [
        ${weekOf(week, """{"epochweekindex":$week,"count":14,"avgduration":120,"allowrance":10,"profileid":"p1"}""",
                 listOf(activity(1, 8, 100), activity(1, 20, 130), activity(2, 8, 90)))},
        ${weekOf(week - 1, """{"epochweekindex":${week - 1},"count":10,"avgduration":100,"customgoal":"Zoo trip","profileid":"p1"}""",
                 listOf(activity(-5, 9, 150)))}]
    }"""

    /**
     * A field initializer runs once per test instance, so each test starts with this data,
     * unchanged by earlier edits.
     */
    private val server = TestServer.start(data)

    @Before
    fun setUp() = Home.signIn("t1")

    /**
     * This runs the tasks posted to the main looper, such as loads and fragment commits, before
     * the test reads the screen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Without a measure and a layout the RecyclerView creates no view holders, and
     * findViewHolderForAdapterPosition returns null. The 4000 px height leaves room for every row
     * used here. On failure, the error shows the item count and the cached profiles.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(0, 0); layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)?.itemView ?: error("no row $i of ${adapter?.itemCount}: ${GlobalCache.getCacheProfileList()}")
    }

    /** Home, then the first profile's row. */
    private fun openDashboard(row: Int = 0): HomeProfileActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The home list fills from posted work, so the looper must run before a row can be
        // clicked.
        idle()
        home.findViewById<RecyclerView>(R.id.mProfileRv).row(row).performClick()
        // The started intent is checked against HomeProfileActivity, which Kotlin infers from this
        // function's return type.
        return next()
    }

    @Test
    fun dashboardShowsProfileTrackerWeekAndCharts() {
        val d = openDashboard()
        assertEquals(d.getColor(R.color.tracker_dark_black), d.window.statusBarColor)
        assertEquals("Lin", d.mProfileNameTv.text)
        assertEquals(d.getString(R.string.electric_brush), d.mBrushTypeTv.text)
        assertEquals("Top 20%", d.mTopTv.text)
        // Each value is the score times 100, as traced above. Consistency's 130 is capped at 100.
        assertEquals(listOf(50f, 60f, 70f, 90f, 40f, 100f), (d.findViewById<RadarChart>(R.id.mRadarChart).data!!.dataSets[0] as RadarDataSet).entries.map { it.y })
        assertEquals(3, d.mTipRv.adapter!!.itemCount)
        // Only the last four characters of the tracker's id are shown.
        assertEquals("00A7", d.mDeviceIdTv.text)
        // The shown temperature adds temperatureinc and temperatureoffset: 24 + 1 = 25.
        assertEquals("25°C", d.mDeviceTempTv.text)
        assertEquals(d.getString(R.string.battery_ok), d.mDeviceBatteryTv.text)
        // This is the buzzer timer of 150 s split into 2 min and 30 sec.
        assertEquals("2 min 30 sec", d.mDeviceTimerTv.text)
        assertEquals("5 days", d.mDeviceSwitchTimeTv.text)
        // There are three activities this week, against a goal count of 14.
        assertEquals("3", d.mBrushCountTv.text)
        assertEquals("/14", d.mGoalCountTv.text)
        assertEquals(d.getString(R.string.weekly_allowance), d.mRewardTv.text)
        assertEquals("\$2/\$10", d.mRewardTargetTv.text)
        assertEquals(3, d.mWeekActivityRv.adapter!!.itemCount)
        assertTrue(d.mDeviceStartTimeTv.text != d.getString(R.string.default_slash))
        // the day/night bars: day 1 morning and evening, day 2 morning; the timing points: one at the goal, two under it
        val pages = d.mChartPager.run {
            // The pager lays out its pages only once it has a size. Exact specs give it a size so
            // its children can be read.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1000)
            (0 until childCount).map { getChildAt(it) }
        }
        // single() fails unless exactly one page has chart data. That page holds one bar set for
        // each of the three activities.
        assertEquals(3, pages.mapNotNull { it.findViewById<CombinedChart>(R.id.mCombinedChart2).data }.single().barData!!.dataSets.size)
        // The goal duration is 120 s. The activity of 130 s meets it, and the ones of 100 s and 90
        // s fall under it.
        assertEquals(listOf(1, 2), pages.mapNotNull { it.findViewById<CombinedChart>(R.id.mCombinedChart).data }.single().scatterData!!.dataSets.map { (it as ScatterDataSet).entryCount })
    }

    /**
     * Idling first lets the sheet's fragment transaction commit. Before that, findFragmentByTag
     * finds nothing and requireView would throw.
     */
    private fun FragmentManager.sheet(tag: String): View { idle(); return (findFragmentByTag(tag) as DialogFragment).requireView() }

    /** The wheel of the picker dialog shown last. */
    private fun picker(): WheelPicker = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView().findViewById(R.id.mPicker)

    /**
     * This is the text of the item the wheel currently has selected.
     */
    private fun WheelPicker.shown() = data[selectedItemPosition].toString()

    /** Drags the wheel up by n items (down for negative n), as a finger would. */
    private fun WheelPicker.drag(n: Int) {
        // One item is taken to be twice the text size. Positive n moves the finger upward. For
        // example, n = 2 moves it up by four text sizes.
        val h = itemTextSize * 2f
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -n * h, MotionEvent.ACTION_UP to -n * h).forEach { (a, dy) ->
            onTouchEvent(MotionEvent.obtain(0, 0, a, 0f, 1000f + dy, 0))
        }
    }

    /**
     * This taps the positive button of the dialog opened last, which applies the wheel's choice.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

    /**
     * Each call takes the next started intent off the queue, so a second call sees only what was
     * started after the first.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun weeksLoadTheirSummaryAndAnOlderWeekLoadsTheCurrentOne() {
        val d = openDashboard()
        // Last week has the custom reward and the one activity at day -5.
        d.mLastWeekBtn.performClick()
        assertEquals(d.getString(R.string.last_week), d.mWeekTimeTv.text)
        assertEquals("Zoo trip", d.mRewardTv.text)
        assertEquals("1", d.mBrushCountTv.text)
        assertEquals(View.VISIBLE, d.mNextWeekBtn.visibility)
        Thread.sleep(350) // a second tap within 300 ms is ignored
        d.mLastWeekBtn.performClick() // two weeks back is before the profile's creation: the week shown stays
        assertEquals(d.getString(R.string.last_week), d.mWeekTimeTv.text)
        d.mNextWeekBtn.performClick()
        assertEquals(d.getString(R.string.this_week), d.mWeekTimeTv.text)
        assertEquals("3", d.mBrushCountTv.text)

        // the home row's summary is last week's: the dashboard loads this week's
        val old = d.intent.getParcelableExtra<com.dalbero.brush.base.data.protocol.WeekActivityData>("week_activity_data")!!.apply { weekIndex = week - 1 }
        // The home row passed last week's summary in the intent, yet the dashboard shows this
        // week's count and goal. So it loads the current week itself.
        val o = Robolectric.buildActivity(HomeProfileActivity::class.java, Intent(d.intent).putExtra("week_activity_data", old)).setup().get()
        assertEquals("3", o.mBrushCountTv.text)
        assertEquals("/14", o.mGoalCountTv.text)
    }

    @Test
    fun goalSavesWhatThePickersShowAndTheDashboardShowsIt() {
        val d = openDashboard()
        d.mEditWeekGoalTv.performClick()
        val g = d.supportFragmentManager.sheet("ManageGoalBottomSheetDialogFragment")
        assertEquals("14", g.findViewById<TextView>(R.id.mBrushingCountTv).text)

        g.findViewById<View>(R.id.mBrushCountContainer).performClick()
        // The wheel opens on the goal's current count of 14. Dragging up two items selects 16.
        assertEquals("14", picker().shown())
        picker().drag(2)
        confirm()
        assertEquals("16", g.findViewById<TextView>(R.id.mBrushingCountTv).text)

        g.findViewById<View>(R.id.mBrushDurationContainer).performClick()
        val duration = picker().shown()
        assertEquals("120", duration) // the goal's own
        confirm()
        assertTrue(g.findViewById<TextView>(R.id.mBrushingDurationTv).text.startsWith(duration))

        g.findViewById<View>(R.id.mAllowanceContainer).performClick()
        assertEquals("10", picker().shown())
        // This drags down three items from 10. The value landed on depends on the wheel's list, so
        // the test reads it back instead of predicting it.
        picker().drag(-3)
        val allowance = picker().shown()
        confirm()
        assertTrue(g.findViewById<TextView>(R.id.mAllowanceTv).text.endsWith(allowance))
        // The check mark shows that the allowance is the chosen reward.
        assertEquals(View.VISIBLE, g.findViewById<View>(R.id.mAllowanceCheckIv).visibility)

        // a blank reward is no reward: the allowance stays; then a reward replaces it
        val goalSheet = d.supportFragmentManager.findFragmentByTag("ManageGoalBottomSheetDialogFragment") as ManageGoalBottomSheetDialogFragment
        for (text in listOf("   ", " Zoo trip ")) {
            // This waits out the 300 ms repeat-tap guard before each tap on the reward row.
            Thread.sleep(350)
            g.findViewById<View>(R.id.mCustomRewardContainer).performClick()
            // The reward sheet is opened by the goal sheet, so it sits in that sheet's child
            // fragment manager.
            val r = goalSheet.childFragmentManager.sheet("SetCustomRewardBottomSheetDialogFragment")
            r.findViewById<EditText>(R.id.mCustomRewardEt).setText(text)
            r.findViewById<View>(R.id.mSaveBtnTv).performClick()
            idle()
            if (text.isBlank()) assertEquals(View.VISIBLE, g.findViewById<View>(R.id.mAllowanceCheckIv).visibility)
        }
        assertEquals(View.VISIBLE, g.findViewById<View>(R.id.mCustomRewardIv).visibility)
        // A custom reward replaces the allowance, which drops to 0. The saved reward below shows
        // as "Zoo trip", so the surrounding spaces were trimmed.
        assertTrue(g.findViewById<TextView>(R.id.mAllowanceTv).text.endsWith("0"))

        g.findViewById<View>(R.id.mSaveBtnTv).performClick()
        // Saving sends the goal, and the dashboard then shows the count, duration and reward that
        // the pickers showed.
        assertEquals("/16", d.mGoalCountTv.text)
        assertEquals("/$duration${d.getString(R.string.sec)}", d.mGoalDurationTv.text)
        assertEquals("Zoo trip", d.mRewardTv.text)
    }

    @Test
    fun aProfileAddedInTheAppHasItsWeekTakesAFirstGoalAndNoWeekBeforeItsCreation() {
        // The new profile is added through the app, so it becomes the third home row, which is
        // opened below as row 2.
        val list = Robolectric.buildActivity(ManageProfileActivity::class.java).setup().get()
        list.findViewById<View>(R.id.mAddProfileContainer).performClick()
        val add = list.supportFragmentManager.sheet("ManageProfileBottomDialogFragment")
        add.findViewById<EditText>(R.id.mNameEt).setText("Mia")
        add.findViewById<View>(R.id.mSaveBtnTv).performClick()

        val d = openDashboard(2)
        assertEquals("Mia", d.mProfileNameTv.text)
        assertEquals(d.getString(R.string.this_week), d.mWeekTimeTv.text)
        // A new profile starts with a default goal of 14 brushings.
        assertEquals("/14", d.mGoalCountTv.text)
        d.mEditWeekGoalTv.performClick()
        val g = d.supportFragmentManager.sheet("ManageGoalBottomSheetDialogFragment")
        assertEquals("14", g.findViewById<TextView>(R.id.mBrushingCountTv).text)
        g.findViewById<View>(R.id.mBrushCountContainer).performClick()
        picker().drag(2)
        confirm()
        g.findViewById<View>(R.id.mSaveBtnTv).performClick()
        assertEquals("/16", d.mGoalCountTv.text)
        // A second dashboard, loaded from the server, shows the saved 16. So the goal reached the
        // server, not only the open screen.
        assertEquals("/16", openDashboard(2).mGoalCountTv.text) // the stand-in has it

        d.mLastWeekBtn.performClick() // before the profile was created: nothing comes, the week shown stays
        assertEquals(d.getString(R.string.this_week), d.mWeekTimeTv.text)
        assertEquals("/16", d.mGoalCountTv.text)
    }

    @Test
    fun buzzerTimerPickedIsSentAndShownOnTheCard() {
        val d = openDashboard()
        d.mSetTimerContainer.performClick()
        // The wheel opens on the profile's 150. One item up gives 160 s, shown as 2 min 40 sec.
        assertEquals("150 ${d.getString(R.string.sec)}", picker().shown())
        picker().drag(1)
        confirm()
        assertEquals("2 min 40 sec", d.mDeviceTimerTv.text)
    }

    @Test
    fun tipsAndExplanationsOpenTheirSheets() {
        val d = openDashboard()
        // Row 1 is the second tip, whose title and content come from the tip2 text in the
        // profile's info.
        d.mTipRv.row(1).performClick()
        val tip = d.supportFragmentManager.sheet("ProTipsBottomSheetDialogFragment")
        assertEquals("Night", tip.findViewById<TextView>(R.id.mTipTitleTv).text)
        assertEquals("Brush before bed", tip.findViewById<TextView>(R.id.mTipContentTv).text)

        d.mLearnMorePerformanceTv.performClick()
        val scoring = d.supportFragmentManager.sheet("LearnScoringMetricsBottomSheetDialogFragment")
        // The scoring sheet charts the same six scores as the dashboard.
        assertEquals(6, (scoring.findViewById<RadarChart>(R.id.mRadarChart).data!!.dataSets[0] as RadarDataSet).entries.size)

        d.mWeekActivityRv.row(0).performClick()
        val record = next<RecordDetailActivity>()
        record.findViewById<View>(R.id.mBrushDurationInfoIv).performClick()
        assertNotNull(record.supportFragmentManager.sheet("LearnTimingMetricsBottomSheetDialogFragment"))
        record.findViewById<View>(R.id.mMovementInfoIv).performClick()
        assertNotNull(record.supportFragmentManager.sheet("BrushInfoBottomSheetDialogFragment"))
    }

    @Test
    fun dashboardOpensRecordTrackerProfileAndMonthAndRefreshesOnResults() {
        val d = openDashboard()
        // Each tap starts a screen, and started() takes the intents in the same order.
        d.mWeekActivityRv.row(2).performClick()
        assertEquals(RecordDetailActivity::class.java.name, started().component!!.className)
        d.mProfileNameTv.performClick()
        assertEquals(ProfileDetailActivity::class.java.name, started().component!!.className)
        d.mShowAllActivityTv.performClick()
        val month = started()
        assertEquals(MonthRecordActivity::class.java.name, month.component!!.className)
        d.mManageTrackerTv.performClick()
        val tracker = started()
        assertEquals(TrackerDetailActivity::class.java.name, tracker.component!!.className)

        // the month view marked days away: this week's summary is loaded again; the tracker was unlinked: the dashboard starts again
        shadowOf(d).receiveResult(month, 102, null)
        assertEquals("3", d.mBrushCountTv.text)
        shadowOf(d).receiveResult(tracker, 104, null)
        assertTrue(d.isFinishing)
        assertEquals(HomeProfileActivity::class.java.name, started().component!!.className)

        // a profile with no tracker offers to set one up
        val bo = openDashboard(1)
        assertEquals("Bo", bo.mProfileNameTv.text)
        // Profile p2 has no tracker, so its dashboard shows the container that leads to tracker
        // setup.
        bo.mNoDeviceInfoContainer.performClick()
        assertEquals(SetUpTagActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun shareDrawsThe28DayCardPreviewsItAndHandsItToTheChooser() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val storage = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With storage denied, the first tap on Share can only start the system's permission
        // request.
        app.denyPermissions(*storage)
        val d = openDashboard()
        d.mShareBtn.performClick() // not yet allowed: it asks for the permission, no card opens
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().action)
        // Nothing else was started, so no card opened.
        assertEquals(null, started())

        app.grantPermissions(*storage)
        // Without this wait, the second tap would fall inside the 300 ms repeat-tap guard and be
        // ignored.
        Thread.sleep(350)
        d.mShareBtn.performClick()
        val card = next<ShareProfileActivity>()
        assertEquals("Top 20%", card.findViewById<TextView>(R.id.mTopTv).text)
        assertEquals("14", card.findViewById<TextView>(R.id.mBrushCountTv).text)
        // The card hands over to the preview only after a delay, so the looper is run one second
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val preview = next<SharePreviewActivity>()
        val image = java.io.File(preview.intent.getStringExtra("file_location")!!)
        assertTrue(image.length() > 0)
        // FileProvider's cached folders still belong to an earlier test's application. Clearing
        // them makes both the app's getUriForFile and the one below read this test's folders.
        Screens.forgetFileProviderFolders()
        preview.findViewById<View>(R.id.mNextBtn).performClick()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared stream is the preview's image, given under the app's provider authority. Read
        // permission on it is granted to the receiving app.
        assertEquals(FileProvider.getUriForFile(d, "com.dalbero.brush.candifileprovider", image), send.getParcelableExtra(Intent.EXTRA_STREAM))
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // a profile with no rank yet
        openDashboard(1).mShareBtn.performClick()
        // p2 has no scores, so its card shows the no-rank text in place of a ranking.
        val bo = next<ShareProfileActivity>()
        assertEquals(bo.getString(R.string.no_recent_rank), bo.findViewById<TextView>(R.id.mTopContentTv).text)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        next<SharePreviewActivity>()
    }
}
