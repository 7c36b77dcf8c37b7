/*
 * Tests the month calendar of profile p1 under Robolectric. It covers dots per day and the month's
 * count, tapping a day and opening a record, a record's detail reached through a push and its
 * sharing, deleting records from the edit sheet, and marking days away for one or more profiles.
 * The companion builds record JSON, starts TestServer and syncs, so the global cache holds the
 * profiles openCalendar reads. marks and touch read and tap the calendar's drawn grid. setUp runs
 * IO work on the calling thread, so REST calls finish before the next line.
 */
package com.dalbero.brush.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.hardware.ui.fragment.DeleteRecordBottomSheetDialogFragment
import com.dalbero.brush.hardware.ui.fragment.MarkAwayBottomSheetDialogFragment
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.haibin.calendarview.CalendarView
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_month_record.*
import org.jetbrains.anko.intentFor
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Locale

/** The month calendar of a profile's records, deleting records and marking days away. */
@RunWith(RobolectricTestRunner::class)
class RecordsJobsTest {

    companion object {
        const val USER = "86-13800000000"

        /**
         * UTC ISO time with milliseconds, the text form used both in records and in the push
         * extras that find them.
         */
        fun iso(t: DateTime): String = t.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        /**
         * One valid record of TAG-0001 for p1 at t, whose info fixes what the detail shows.
         * Brushing length is 1250 and log length 1300, start 20 and end 1270. Movement shares are
         * 0.4, 0.25 and 0.35, and the score is 0.87. quadrantColor takes eight letters.
         */
        fun record(t: DateTime, colours: String = "gggggggg") = """{"deviceid":"TAG-0001","profileid":"p1","userid":"$USER",
            "verdict":"valid","partial":0,"createdtime":"${iso(t)}","info":"{\"brushinglength\":1250,\"loglength\":1300,
            \"start\":20,\"end\":1270,\"circular\":0.4,\"updown\":0.25,\"leftright\":0.35,\"consistencyscore\":0.87,
            \"quadrantColor\":\"$colours\"}"}"""

        /** Two profiles, Lin's tracker, and the records given; Lin signed in and the app's cache synced. */
        fun start(records: List<String>) = TestServer.start("""{"tokens":{"t":"$USER"},"profiles":[
            {"profileid":"p1","userid":"$USER","firstname":"Lin","createdtime":"2020-01-01T00:00:00.000Z"},
            {"profileid":"p2","userid":"$USER","firstname":"Bo","createdtime":"2020-01-01T00:00:00.000Z"},
            {"profileid":"p3","userid":"$USER","firstname":"Mei","createdtime":"2020-01-01T00:00:00.000Z"}],
            "devices":[{"deviceid":"TAG-0001","devicetype":"SENSOR","devicename":"NORMAL","userid":"$USER","profileid":"p1",
            "createdtime":"2020-01-01T00:00:00.000Z","lastupdatedtime":"2020-01-01T00:00:00.000Z"}],
            "records":[${records.joinToString(",")}]}""").also {
            // Signs in as USER and syncs everything before returning, so the cache holds p1, p2,
            // p3 and the tracker. The server is returned for tests that stop it.
            SharedPreferencesHelper.userId = USER
            SharedPreferencesHelper.userIdToken = "t"
            HardwareRestServiceImpl().syncAll().blockingFirst()
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** The month grid shown: each day of its month as drawn, "away", its dots' count, "0" (marked, no dots) or "". */
        fun CalendarView.marks(): List<String> {
            // The calendar's visible child is the month grid in view.
            val grid = (0 until childCount).map { getChildAt(it) }.first { it.visibility == View.VISIBLE }
            val days = mutableListOf<Pair<String, IntArray>>() // text to (background colour, dots)
            var background = 0
            val dot = 2.5f * resources.displayMetrics.density
            // A bare Canvas with two methods overridden records what the grid draws instead of
            // drawing it.
            grid.draw(object : Canvas() {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                    // A circle wider than 2.5 dp is a day's background, kept for the next text. A
                    // smaller one is a dot and counts for the day whose text was drawn last.
                    if (radius > dot) background = paint.color else days.last().second[1]++
                }

                override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                    days += text to intArrayOf(background, 0)
                    background = 0
                }
            })
            val first = days.indexOfFirst { it.first == "1" }
            // The grid also shows days of the neighbouring months, so the list is cut from the
            // first "1" to the next "1", or to the end. For a grid 30, 1, …, 31, 1, 2, the 31 days
            // from the first 1 are kept.
            val last = days.drop(first + 1).indexOfFirst { it.first == "1" }.let { if (it < 0) days.size else first + 1 + it }
            return days.subList(first, last).map { (_, m) ->
                when {
                    // Colour E0E0E0 means away, whatever the dots. EEEEEE without dots reads "0",
                    // a day marked with no brushing.
                    m[0] == 0xFFE0E0E0.toInt() -> "away"
                    m[1] > 0 -> "${m[1]}"
                    m[0] == 0xFFEEEEEE.toInt() -> "0"
                    else -> ""
                }
            }
        }

        /** Taps the given day of the month that begins on [first], or swipes from it to the right (the month before). */
        fun CalendarView.touch(first: DateTime, day: Int, swipe: Boolean = false) {
            val grid = (0 until childCount).map { getChildAt(it) }.first { it.visibility == View.VISIBLE }
            // Joda's day of week runs Monday 1 to Sunday 7, taken modulo 7, so grid rows start on
            // Sunday. For a month starting on Wednesday (3), day 10 has index 12: row 1, column 5.
            val index = first.dayOfWeek % 7 + day - 1
            // The centre of the cell, with the width split into 7 columns and rows 56 dp high.
            val x = grid.width / 7 * (index % 7 + 0.5f)
            val y = (56 * resources.displayMetrics.density) * (index / 7 + 0.5f)
            val t = SystemClock.uptimeMillis()
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            // Down and up come 50 ms apart. A swipe lifts half a grid width to the right, which
            // turns to the month before.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, if (swipe) x + grid.width / 2 else x, y, 0))
            idle()
        }

        /**
         * One character per day, "1" for the given days: a 30-day month with day 5 gives four 0s,
         * a 1 and 25 0s. postMarkAway takes it as profile=yyyyMM=bits;.
         */
        fun away(month: DateTime, vararg days: Int): String = (1..month.dayOfMonth().maximumValue)
            .joinToString("") { if (it in days) "1" else "0" }
    }

    /**
     * Midnight on the first of last month; day(d, h) is day d of that month at hour h, so records
     * fall in a month wholly past.
     */
    private val lastMonth = DateTime.now().minusMonths(1).withDayOfMonth(1).withTimeAtStartOfDay()
    private val day = { d: Int, h: Int -> lastMonth.plusDays(d - 1).plusHours(h) }

    @Before
    fun setUp() {
        // IO work runs at once on the calling thread. Resetting RxAndroid leaves main-thread work
        // queued until the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.reset()
        GlobalCache.clearLocalCache()
    }

    private fun openCalendar(): MonthRecordActivity {
        val profile = GlobalCache.getCacheProfileList()!!.first { it.profileId == "p1" }
        // Opens p1's calendar from the cached profile; visible() attaches the window so the grid
        // is measured and drawn for marks and touch.
        val intent = RuntimeEnvironment.getApplication().intentFor<MonthRecordActivity>("profile_data" to profile, "is_need_mark_away" to false)
        val activity = Robolectric.buildActivity(MonthRecordActivity::class.java, intent).setup().visible().get()
        idle()
        return activity
    }

    @Test
    fun monthCalendarMarksEachDayCountsTheMonthAndOpensARecord() {
        // Last month gets one record on day 2, two on day 3 and four on day 4 (hours 7 to 10),
        // seven in all.
        start(listOf(record(day(2, 8)), record(day(3, 8)), record(day(3, 20))) + (7..10).map { record(day(4, it)) })
        HardwareRestServiceImpl().postMarkAway("p1=${lastMonth.toString("yyyyMM")}=${away(lastMonth, 5)};").blockingFirst()
        val calendar = openCalendar()
        // The screen opens on this month, which has no records.
        assertEquals(View.VISIBLE, calendar.mNoRecordTv.visibility)

        // Swiping from day 1 of this month turns to last month.
        calendar.mCalendarView.touch(DateTime.now().withDayOfMonth(1), 1, swipe = true)
        assertEquals("${calendar.resources.getStringArray(R.array.month_title)[lastMonth.monthOfYear - 1]} ${lastMonth.year}",
            calendar.mMonthYearTitleTv.text.toString())
        assertEquals(calendar.getString(R.string.month_total_brush, 7), calendar.mTotalBrushTv.text.toString())
        val marks = List(lastMonth.dayOfMonth().maximumValue) { "0" }.toMutableList()
        // Day 4 has four records yet shows 3 dots; every other day of the past month reads "0".
        listOf("0", "1", "2", "3", "away").forEachIndexed { i, m -> marks[i] = m }
        assertEquals(marks, calendar.mCalendarView.marks())

        val list = calendar.mMonthRecordRv
        assertEquals(7, list.adapter!!.itemCount)
        calendar.mCalendarView.touch(lastMonth, 4)
        list.layout(0, 0, list.width, list.height)
        // Tapping day 4 brings its first record to the top, past the three earlier ones (one from
        // day 2, two from day 3), so position 3 is first visible.
        assertEquals(3, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val detail = next<RecordDetailActivity>()
        // The opened record shows circular 0.4 as 40%.
        assertEquals("40%", detail.text(R.id.mCircularTv))

        // shrunk to the tapped day's week, its days keep their dots
        calendar.mCalendarViewContainer.shrink()
        idle()
        val week = (0 until calendar.mCalendarView.childCount).map { calendar.mCalendarView.getChildAt(it) }.first { it.visibility == View.VISIBLE }
        var dots = 0
        week.draw(object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                if (radius <= 2.5f * week.resources.displayMetrics.density) dots++
            }
        })
        // The row of day d in the month grid, as in touch. Only dots of days in day 4's row count:
        // for a month starting on Sunday, days 2 to 4 share row 0 and the sum is 1 + 2 + 3 = 6.
        val row = { d: Int -> (lastMonth.dayOfWeek % 7 + d - 1) / 7 }
        assertEquals(mapOf(2 to 1, 3 to 2, 4 to 3).filterKeys { row(it) == row(4) }.values.sum(), dots)
    }

    @Test
    fun onTheFirstOfTheMonthItsRecordsShow() {
        val first = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
        // Joda's clock is fixed at noon on the first of this month and reset in finally; the 8:00
        // record that day must show as the first day's dot.
        DateTimeUtils.setCurrentMillisFixed(first.plusHours(12).millis)
        try {
            start(listOf(record(first.plusHours(8))))
            assertEquals("1", openCalendar().mCalendarView.marks()[0])
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    /** The detail of the record at [t], opened as a push about it opens it. */
    private fun pushedDetail(t: DateTime): RecordDetailActivity {
        // MainActivity gets a profile id and the record's exact ISO time, as a push would carry
        // them.
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("profileid", "p1").putExtra("timestamp", iso(t))).setup()
        idle()
        return next()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun recordDetailFromAPushShowsTheRecordItsExplanationsAndGoesBackHome() {
        val t = day(3, 8)
        start(listOf(record(day(2, 8)), record(t, "ggrggggy")))
        // There is no record on day 1 at 8:00, so the push lands on the home screen.
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("profileid", "p1").putExtra("timestamp", iso(day(1, 8)))).setup()
        idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className) // no record at that time: home

        val detail = pushedDetail(t)
        val sec = detail.getString(R.string.sec_short)
        assertEquals(t.toString("MMM dd, yyyy, hh:mm a", Locale.getDefault()), detail.text(R.id.mTitleCenterTv))
        // The circular, left-right and up-down shares of record() are 0.4, 0.35 and 0.25.
        assertEquals(listOf("40%", "35%", "25%"), listOf(R.id.mCircularTv, R.id.mHorizontalTv, R.id.mVerticalTv).map { detail.text(it) })
        // Times are shown in tenths of a second: start 20 → 2, end 1270 → 127, log length 1300 →
        // 130, brushing length 1250 → 125. Score 0.87 → 87%.
        assertEquals(listOf("2$sec", "127$sec", "130$sec", "125$sec", "87%"), listOf(R.id.mStartTimeTv, R.id.mEndTimeTv,
            R.id.mTotalTimeTv, R.id.mEfficientTimeTv, R.id.mEfficiencyTv).map { detail.text(it) })
        assertEquals(detail.getString(R.string.need_improve), detail.text(R.id.mImproveHintTv))
        val pager = detail.findViewById<ViewPager>(R.id.mImprovementPager)
        // With colours ggrggggy the pager opens on page 1, and page 0 shows two of the position
        // images and hides a third.
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), listOf(R.id.mOutLowerRightIv, R.id.mInLowerLeftIv,
            R.id.mOutLowerLeftIv).map { pager.getChildAt(0).findViewById<View>(it).visibility })

        detail.findViewById<View>(R.id.mBrushDurationInfoIv).performClick()
        detail.findViewById<View>(R.id.mMovementInfoIv).performClick()
        idle()
        // Each info icon adds a bottom sheet fragment tagged with its class name.
        assertEquals(listOf("LearnTimingMetricsBottomSheetDialogFragment", "BrushInfoBottomSheetDialogFragment"),
            detail.supportFragmentManager.fragments.mapNotNull { it.tag }.filter { it.endsWith("DialogFragment") })

        detail.findViewById<View>(R.id.mBackBtn).performClick()
        assertTrue(detail.isFinishing)
        next<HomeActivity>()
    }

    @Test
    fun sharingARecordDrawsItsCardAndHandsItToTheShareChooser() {
        val t = day(3, 8)
        start(listOf(record(t)))
        val detail = pushedDetail(t)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        detail.findViewById<View>(R.id.mShareBtn).performClick()
        idle()
        // Without storage permission, the first tap only asks for it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.nextStartedActivity.action) // storage asked for, not shared

        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Thread.sleep(400) // the button takes one tap in 300 ms of the wall clock
        detail.findViewById<View>(R.id.mShareBtn).performClick()
        // The share passes through ShareRecordActivity. Within a second of looper time it writes
        // the card to a file and opens the preview with that path.
        next<ShareRecordActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val preview = next<SharePreviewActivity>()
        val file = File(preview.intent.getStringExtra("file_location")!!)
        assertTrue(file.length() > 0)
        assertNotNull(preview.findViewById<ImageView>(R.id.mSharePreviewIv).drawable)

        Screens.forgetFileProviderFolders()
        preview.findViewById<View>(R.id.mNextBtn).performClick()
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps a send intent whose stream is the file's FileProvider uri under this
        // authority, with read permission granted.
        assertEquals(FileProvider.getUriForFile(preview, "com.dalbero.brush.candifileprovider", file), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private fun RecyclerView.click(i: Int) {
        // The sheet's list is not laid out by the test. It is measured 480 px wide and at most
        // 2000 px tall, then laid out; otherwise no view holder exists for position i.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 480, measuredHeight)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
    }

    @Test
    fun deletingARecordFromTheEditSheetReloadsTheCalendar() {
        // Last month gets records on day 2 and twice on day 3.
        start(listOf(record(day(2, 8)), record(day(3, 8)), record(day(3, 20))))
        val calendar = openCalendar()
        calendar.mCalendarView.touch(DateTime.now().withDayOfMonth(1), 1, swipe = true)
        calendar.mEditTv.performClick()
        idle()
        val sheet = calendar.supportFragmentManager.findFragmentByTag("deleteRecord") as DeleteRecordBottomSheetDialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.mMonthRecordRv)
        assertEquals(3, list.adapter!!.itemCount)

        // Item 0 is day 2's record. The first tap's dialog is cancelled; the second is confirmed.
        list.click(0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        assertEquals(3, list.adapter!!.itemCount) // cancelled: kept
        list.click(0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(calendar.getString(R.string.month_total_brush, 2), sheet.requireView().findViewById<TextView>(R.id.mTotalBrushTv).text.toString())

        sheet.requireView().findViewById<View>(R.id.mCancelIv).performClick()
        idle()
        assertEquals(calendar.getString(R.string.month_total_brush, 2), calendar.mTotalBrushTv.text.toString())
        // Day 2 lost its only record and reads "0" like day 1, while day 3 keeps 2 dots.
        assertEquals(listOf("0", "0", "2"), calendar.mCalendarView.marks().take(3))
    }

    @Test
    fun markingDaysAwayForThisAndAnotherProfileShowsThemOnTheCalendar() {
        val month = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
        // The first two of days 1 to 4 that are not today; destructuring the list takes its first
        // two elements.
        val (before, chosen) = (1..4).filter { it != DateTime.now().dayOfMonth } // today is drawn as selected
        start(emptyList())
        HardwareRestServiceImpl().postMarkAway("p1=${month.toString("yyyyMM")}=${away(month, before)};").blockingFirst()
        val calendar = openCalendar()
        calendar.mHeaderBar.findViewById<View>(R.id.mRightTv).performClick()
        idle()
        val sheet = calendar.supportFragmentManager.findFragmentByTag("markAway") as MarkAwayBottomSheetDialogFragment
        val days = sheet.requireView().findViewById<CalendarView>(R.id.mCalendarView)
        // The sheet's calendar loads p1's marks, so only the before day is away.
        assertEquals(listOf(before), days.marks().withIndex().filter { it.value == "away" }.map { it.index + 1 })

        days.touch(month, chosen)
        val others = sheet.requireView().findViewById<RecyclerView>(R.id.mProfileRv)
        assertEquals(2, others.adapter!!.itemCount) // Bo and Mei, not Lin
        others.click(0)
        sheet.requireView().findViewById<View>(R.id.mSaveBtnTv).performClick()
        idle()

        val marked = away(month, before, chosen)
        val rest = listOf("p1", "p2", "p3").map { HardwareRestServiceImpl().getMarkAway(it, month.year, month.monthOfYear).blockingFirst() }
        // Saving writes the whole month, both days, for p1 and for the other profile picked, p2.
        // p3 reads as an empty string.
        assertEquals(listOf("p1", "p2").map { "$it=${month.toString("yyyyMM")}=$marked;" } + "", rest)
        assertEquals(listOf("away", "away"), calendar.mCalendarView.marks().let { listOf(it[before - 1], it[chosen - 1]) })
    }

    @Test
    fun daysMarkedInAMonthThatFailedToLoadAreSaved() {
        val month = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
        // Day 1, or day 2 when today is the 1st, since today is drawn as selected.
        val chosen = (1..2).first { it != DateTime.now().dayOfMonth }
        val server = start(emptyList())
        val calendar = openCalendar()
        // Stopping the server before the sheet opens makes its month load fail. The server is
        // started again before saving.
        server.stop() // no network while the sheet loads the month
        calendar.mHeaderBar.findViewById<View>(R.id.mRightTv).performClick()
        idle()
        start(emptyList())
        val sheet = (calendar.supportFragmentManager.findFragmentByTag("markAway") as MarkAwayBottomSheetDialogFragment).requireView()
        val days = sheet.findViewById<CalendarView>(R.id.mCalendarView)
        assertTrue("away" !in days.marks())
        days.touch(month, chosen)
        sheet.findViewById<View>(R.id.mSaveBtnTv).performClick()
        idle()
        // p1 ends with just the chosen day marked, saved although the month never loaded.
        assertEquals("p1=${month.toString("yyyyMM")}=${away(month, chosen)};",
            HardwareRestServiceImpl().getMarkAway("p1", month.year, month.monthOfYear).blockingFirst())
    }
}
