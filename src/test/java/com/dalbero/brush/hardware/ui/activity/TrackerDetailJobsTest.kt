/*
 * Exercises the tracker detail screen against a fake server. The detail shows the tracker's style,
 * id, battery, temperature, owner and timer. Each edit (style, timer, temperature calibration and
 * owner) is sent, then read back through a fresh list and detail. Edits go through MaterialDialog
 * wheels and bottom sheets found by fragment tag, and the pick helper taps a WheelPicker row with
 * touch events computed from its geometry. Further tests cover the owner confirmation sheet
 * surviving activity recreation, the save error when the server is stopped, and the reduced detail
 * reached from a profile, which hides unlink and the top-right action.
 */
package com.dalbero.brush.hardware.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.dalbero.brush.R
import com.dalbero.brush.Screens.next
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.hardware.ui.activity.Devices.NONE
import com.dalbero.brush.hardware.ui.activity.Devices.rows
import com.dalbero.brush.hardware.ui.activity.Devices.text
import com.dalbero.brush.hardware.ui.activity.Devices.texts
import com.dalbero.brush.provider.cache.GlobalCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TrackerDetailJobsTest {

    /**
     * Created per test instance, so each test starts its own server, and init then runs
     * Devices.home() before any test body.
     */
    private val server = Devices.start()

    init {
        Devices.home()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idling after the click lets posted fragment and dialog work run before the next lookup.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    private fun TrackerDetailActivity.sheet(tag: String) =
        (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /** Taps the wheel's item [position]. */
    private fun WheelPicker.pick(position: Int) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        // The touch lands below the centre by two text sizes per row past the selected item, and
        // above it for earlier rows. For example, selected 10, position 13, text size 20 and
        // height 400 give y = 200 + 3 × 20 × 2 = 320. DOWN then UP at the same point make a tap,
        // not a drag.
        val y = height / 2f + (position - selectedItemPosition) * itemTextSize * 2
        dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, y, 0))
    }

    @Test
    fun theDetailShowsTheTrackerAndSendsEachChange() {
        val list = Robolectric.buildActivity(MyTagListActivity::class.java).setup().get()
        list.findViewById<RecyclerView>(R.id.mTagRv).rows()[0].performClick()
        val detail = next<TrackerDetailActivity>()
        val screen = detail.window.decorView
        assertEquals(TagStyle.PANDA.getDisplayName(), screen.text(R.id.mTrackerStyleTv))
        assertEquals("0001", screen.text(R.id.mSensorIdTv))
        assertEquals(detail.getString(R.string.battery_ok), screen.text(R.id.mBatteryTv))
        assertEquals("24°C", screen.text(R.id.mTempTv))
        assertEquals("4 days", screen.text(R.id.mDeviceSwitchTimeTv))
        assertEquals("Lin", screen.text(R.id.mOwnerNameTv))
        assertEquals("2 min", screen.text(R.id.mSetTimerTv))

        screen.click(R.id.mChangeStyleTv)
        val styles = detail.sheet("ChangeStyleBottomDialogFragment")
        // Row 1 of the style list is FLAMINGO; the detail shows it only after Save.
        styles.findViewById<RecyclerView>(R.id.mChooseStyleRv).rows()[1].performClick()
        styles.click(R.id.mSaveBtnTv)
        assertEquals(TagStyle.FLAMINGO.getDisplayName(), screen.text(R.id.mTrackerStyleTv))

        screen.click(R.id.mTimerContainer)
        latestDialog().getCustomView().findViewById<WheelPicker>(R.id.mPicker).pick(13)
        latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        // Picking wheel row 13 and confirming sets the timer shown as "2 min 30 sec".
        assertEquals("2 min 30 sec", screen.text(R.id.mSetTimerTv))

        screen.click(R.id.mCalibrateTempContainer)
        Thread.sleep(300)
        // The calibration sheet is looked up only after the pause and the looper drain, because it
        // must already be added under its tag.
        idle()
        val temps = detail.sheet("CalibrateTempBottomSheetDialogFragment")
        temps.findViewById<WheelPicker>(R.id.mTempPicker).pick(26 + 34)
        temps.click(R.id.mSaveBtnTv)
        assertEquals("26°C", screen.text(R.id.mTempTv))

        screen.click(R.id.mUnLinkTv)
        latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming the unlink dialog clears the owner on screen straight away.
        assertEquals(NONE, screen.text(R.id.mOwnerNameTv))
        screen.click(R.id.mLinkTv)
        latestDialog().getRecyclerView().rows()[1].performClick()
        idle()
        detail.sheet("SetOwnerConfirmationBottomDialogFragment").click(R.id.mNextBtn)
        // Row 1 of the owner list is Bo, linked only after Next on the confirmation sheet.
        assertEquals("Bo", screen.text(R.id.mOwnerNameTv))

        // what the server now holds, as a fresh detail shows it
        Robolectric.buildActivity(MyTagListActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.mTagRv).rows().first { it.text(R.id.mTagIdTv) == "0001" }.performClick()
        val again = next<TrackerDetailActivity>().window.decorView
        assertEquals(listOf(TagStyle.FLAMINGO.getDisplayName(), "26°C", "Bo"),
            listOf(R.id.mTrackerStyleTv, R.id.mTempTv, R.id.mOwnerNameTv).map { again.text(it) })

        screen.click(R.id.mRightTv)
        latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(detail.isFinishing)
        // Confirming the top-right action finishes the detail with result code 104.
        assertEquals(104, shadowOf(detail).resultCode)
    }

    /** The detail of the tracker without an owner, with the sheet confirming Bo as its owner. */
    private fun ownerSheet() = Robolectric.buildActivity(TrackerDetailActivity::class.java, Intent(Devices.app,
        TrackerDetailActivity::class.java).putExtra("sensor", GlobalCache.getCacheSensorList()!!.first { it.profileId.isEmpty() })
    ).setup().also {
        // Opens the owner list for the first cached tracker whose profileId is empty and picks row
        // 1, leaving the confirmation sheet open. The controller is returned so a caller can
        // recreate the activity.
        it.get().window.decorView.click(R.id.mLinkTv)
        latestDialog().getRecyclerView().rows()[1].performClick()
        idle()
    }

    @Test
    fun afterARotationTheOwnerSheetStillLinks() {
        // recreate() destroys and rebuilds the activity as a rotation does. The sheet is then
        // found again by its tag, and its Next must still link Bo.
        val detail = ownerSheet().recreate().get()
        detail.sheet("SetOwnerConfirmationBottomDialogFragment").click(R.id.mNextBtn)
        assertEquals("Bo", detail.window.decorView.text(R.id.mOwnerNameTv))
    }

    @Test
    fun theOwnerSheetSaysWhenAnEditIsNotSaved() {
        val detail = ownerSheet().get()
        detail.sheet("SetOwnerConfirmationBottomDialogFragment").click(R.id.mEditProfileTv)
        // The server is stopped after the edit form opens but before Save, so only the save
        // request fails.
        server.stop()
        (detail.supportFragmentManager.findFragmentByTag("SetOwnerConfirmationBottomDialogFragment") as DialogFragment)
            .childFragmentManager.findFragmentByTag("ManageProfileBottomDialogFragment")!!.requireView().click(R.id.mSaveBtnTv)
        assertTrue(detail.getString(R.string.save_profile_error) in latestDialog().texts())
    }

    @Test
    fun fromAProfileTheDetailOffersNeitherUnlinkNorDelete() {
        Robolectric.buildActivity(ManageProfileActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.mProfileRv).rows().first { it.text(R.id.mProfileNameTv) == "Lin" }.performClick()
        // Row 0 of Lin's profile detail is Lin's tracker, so the detail opened from it shows Lin
        // as owner.
        next<ProfileDetailActivity>().findViewById<RecyclerView>(R.id.mTagRv).rows()[0].performClick()
        val screen = next<TrackerDetailActivity>().window.decorView
        assertEquals("Lin", screen.text(R.id.mOwnerNameTv))
        // Reached from a profile, the detail leaves unlink and the top-right action not visible,
        // whether they are gone or invisible.
        assertNotEquals(View.VISIBLE, screen.findViewById<View>(R.id.mUnLinkTv).visibility)
        assertNotEquals(View.VISIBLE, screen.findViewById<View>(R.id.mRightTv).visibility)
    }
}
