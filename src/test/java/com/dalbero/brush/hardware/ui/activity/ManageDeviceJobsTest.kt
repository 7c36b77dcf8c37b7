/*
 * Tests the device screens reached from home through settings: the ManageDeviceActivity overview
 * with its hub and tracker counts, the hub list and hub detail, and the tracker list. The server
 * is seeded with Devices' data plus a third tracker, linked to profile p2. overview clicks through
 * each screen in turn and returns the started ManageDeviceActivity. Row contents are read from
 * RecyclerViews laid out by Devices.rows, and the screens each click opens are checked through the
 * application shadow's started intents.
 */
package com.dalbero.brush.hardware.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalbero.brush.R
import com.dalbero.brush.Screens.next
import com.dalbero.brush.app.ui.activity.SettingsActivity
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.hardware.ui.activity.Devices.NONE
import com.dalbero.brush.hardware.ui.activity.Devices.rows
import com.dalbero.brush.hardware.ui.activity.Devices.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManageDeviceJobsTest {

    /** A third tracker, linked and newer than the others. */
    init {
        Devices.start(Devices.data(Devices.DEVICES + """, {"deviceid": "AA0000000003", "devicetype": "SENSOR",
        "userid": "${Devices.USER}", "profileid": "p2", "createdtime": "2024-04-03T08:06:00.000Z"}"""))
    }

    private fun overview(): ManageDeviceActivity {
        Devices.home().findViewById<View>(R.id.mSettingsBtn).performClick()
        next<SettingsActivity>().findViewById<View>(R.id.mManageDeviceContainer).performClick()
        return next()
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.list(id: Int) = findViewById<RecyclerView>(id).rows()
    /**
     * Takes the next started intent off the shadow's queue, so each call checks a different
     * launch; it throws if nothing was started.
     */
    private fun startedNext() = shadowOf(Devices.app).nextStartedActivity.component!!.className

    @Test
    fun theOverviewCountsTheHubsWhoseListAndDetailShowWhatEachHubHasSeen() {
        val overview = overview()
        // The seed holds one HUB and three SENSOR devices.
        assertEquals("1 device", overview.findViewById<TextView>(R.id.mHubCountTv).text)
        assertEquals("3 devices", overview.findViewById<TextView>(R.id.mTagCountTv).text)

        overview.window.decorView.click(R.id.mHubContainer)
        val hubs = next<MyHubListActivity>()
        val row = hubs.window.decorView.list(R.id.mHubRv).single()
        assertEquals("Hub 0001", row.text(R.id.mHubNameTv))
        // fwversion "0102" is read as hex, so 0x0102 = 256 + 2 = 258.
        assertEquals("Firmware: 258", row.text(R.id.mHubVersionTv))
        hubs.window.decorView.click(R.id.mRightTv)
        assertEquals(ConnectWifiActivity::class.java.name, startedNext())

        row.performClick()
        val detail = next<MyHubDetailActivity>()
        // Each hub-seen tracker gets a range band from its advertising power: -60 falls in 0–3 m
        // and -74 in 5–7 m.
        assertEquals(listOf("Tracker 0001" to "0–3 m", "Tracker 0002" to "5–7 m"),
            detail.window.decorView.list(R.id.mTagRv).map { it.text(R.id.mSensorNameTv) to it.text(R.id.mSensorRangeTv) })

        // Removing the hub needs the dialog's confirmation, after which the detail screen
        // finishes.
        detail.window.decorView.click(R.id.mRightTv)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(detail.isFinishing)
        // Resuming the hub list by hand makes it reload, and the removed hub no longer appears.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hubs)
        assertEquals(0, hubs.window.decorView.list(R.id.mHubRv).size)
    }

    @Test
    fun theTrackerListShowsLinkedAndUnlinkedTrackersNewestFirst() {
        overview().window.decorView.click(R.id.mTagContainer)
        val trackers = next<MyTagListActivity>()
        val linked = trackers.window.decorView.list(R.id.mTagRv)
        // Newest first: 0003 was created on 04-03 and 0001 on 04-01. The owners come from profiles
        // p2 and p1.
        assertEquals(listOf("0003" to "Bo", "0001" to "Lin"), linked.map { it.text(R.id.mTagIdTv) to it.text(R.id.mOwnerNameTv) })
        // The unlinked tracker 0002 has no profile, so its owner shows the "none" string.
        assertEquals(listOf("0002" to NONE),
            trackers.window.decorView.list(R.id.mDisconnectTagRv).map { it.text(R.id.mTagIdTv) to it.text(R.id.mOwnerNameTv) })

        linked[0].performClick()
        val detail = shadowOf(Devices.app).nextStartedActivity
        assertEquals(TrackerDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("AA0000000003", detail.getParcelableExtra<SensorData>("sensor")!!.id)
        assertEquals("Bo", detail.getParcelableExtra<ProfileData>("profile")!!.firstName)
        // Linked trackers open their detail with the sensor, its profile, and unlinking allowed.
        assertTrue(detail.getBooleanExtra("isAllowUnlink", false))

        trackers.window.decorView.click(R.id.mRightTv)
        // The list's header action starts tag setup.
        assertEquals(SetUpTagActivity::class.java.name, startedNext())
    }
}
