/*
 * Follows a push from the home screen into NotificationsActivity under Robolectric. Messages load
 * newest first for a recent window, a profile chip filters them, and pulling up through the footer
 * loads older ones. A brushing message opens its record only when a record exists at its
 * timestamp. message builds one message as JSON for TestServer, and pullUp plays a real touch drag
 * so the refresh layout runs its own load-more path.
 */
package com.dalbero.brush.app.ui.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.dalbero.brush.R
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.rx.rxbus.PushType
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_notifications.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class NotificationsJobsTest {

    @Before
    fun setUp() = Home.signIn()

    /**
     * The title defaults to the id, so assertions read ids. The test's brushing messages use
     * subtype 2 with an extra giving a profile id and timestamp.
     */
    private fun message(id: String, profile: String, daysAgo: Long, subtype: Int = 0, extra: String = "", title: String = id) =
        """{"messageid":"$id","customerid":"${Home.UID}","subreceipientid":"$profile","type":"0","subtype":$subtype,
            "title":"$title","createdtime":"${Home.ago(daysAgo)}","extra":"$extra"}"""

    /** A finger drags the list up by 600 px and lets go; the layout's animations then run out. */
    private fun pullUp(layout: SmartRefreshLayout) {
        // Touches at the horizontal middle, 10 px above the bottom, then moves up 20 × 30 = 600
        // px.
        val x = layout.width / 2f
        var y = layout.height - 10f
        // Each event is recycled after dispatch. y is read when the event is made, so each move
        // reports the new height.
        fun touch(action: Int) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0)
            .let { layout.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN)
        repeat(20) { y -= 30f; touch(MotionEvent.ACTION_MOVE) }
        touch(MotionEvent.ACTION_UP)
        // Three seconds of looper time let the load and the layout's return animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun messagesOfTwoWeeksFilterByProfileLoadMoreAndOpenTheirRecord() {
        // Brushed's extra points at the one record's time, while Lost points five days back, where
        // there is no record.
        val brushed = Home.ago(1)
        fun ready(time: String) = """{\"profileid\":\"p1\",\"timestamp\":\"$time\"}"""
        TestServer.start(Home.data("${Home.profile("p1", "Lin")},${Home.profile("p2", "Bo")}",
            "${Home.device("TAG-0001", profile = "p1")},${Home.device("TAG-0002", profile = "p2")}",
            ""","messages":[${message("Brushed", "p1", 1, 2, ready(brushed))},${message("Checkup", "p2", 3)},${message("Untitled", "p2", 4, title = "")},
                ${message("Lost", "p2", 2, 2, ready(Home.ago(5)))},${message("Old", "p1", 17)},
                ${message("Older", "p2", 24)}],
               "records":[{"deviceid":"TAG-0001","profileid":"p1","userid":"${Home.UID}","verdict":"valid","partial":0,
                 "createdtime":"$brushed","info":"{\"brushinglength\":1250}"}]"""))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The push turns the bell red before the screen is opened.
        RxBus.instance.postRxEvent(PushType.PUSH_DEFAULT)
        assertEquals(R.drawable.icon_alert_red, Home.icon(home.mNotificationIv))

        home.mNotificationIv.performClick()
        val screen = next<NotificationsActivity>()
        // Opening the notifications turns the bell back to blue.
        assertEquals(R.drawable.icon_notification_blue, Home.icon(home.mNotificationIv))
        fun titles() = Home.rows(screen.mMessageRv).map { Home.text(it, R.id.mTitleTv) }
        // Newest first, and only the first window: Old (17 days) and Older (24 days) are not
        // loaded yet. The empty title stays empty.
        assertEquals(listOf("Brushed", "Lost", "Checkup", ""), titles())
        val chips = Home.rows(screen.mMessageTagRv)
        assertEquals(listOf(screen.getString(R.string.notifications_all), "Lin", "Bo"), chips.map { Home.text(it, R.id.mNameTv) })
        // Chip 2 is p2, so only its messages show; chip 0 then shows all again.
        chips[2].performClick()
        assertEquals(listOf("Lost", "Checkup", ""), titles()) // rows shown again: none keeps a title of the one before
        Home.rows(screen.mMessageTagRv)[0].performClick()

        // each pull-up through the footer loads the 7 days before, and the list returns to its place
        pullUp(screen.mRefreshLayout)
        // One pull appends Old and the next appends Older. State None shows the footer has closed
        // again.
        assertEquals(listOf("Brushed", "Lost", "Checkup", "", "Old"), titles())
        assertEquals(RefreshState.None, screen.mRefreshLayout.state)
        pullUp(screen.mRefreshLayout)
        assertEquals(listOf("Brushed", "Lost", "Checkup", "", "Old", "Older"), titles())
        assertEquals(RefreshState.None, screen.mRefreshLayout.state)

        // a brushing whose record is gone opens nothing; one that has it opens the record
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Home.rows(screen.mMessageRv)[1].performClick()
        assertNull(app.peekNextStartedActivity())
        Home.rows(screen.mMessageRv)[0].performClick()
        val record = Home.started()
        assertEquals(RecordDetailActivity::class.java.name, record.component!!.className)
        assertEquals(brushed, record.getParcelableExtra<BrushActivity>("record_data")!!.createTime)
    }
}
