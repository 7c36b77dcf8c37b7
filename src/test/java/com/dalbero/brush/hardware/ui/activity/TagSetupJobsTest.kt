/*
 * Covers registering trackers on the tracker setup screen, against a fake server started with a
 * hub and an unlinked tracker. Tracker advertisements are injected through Devices.advertise. The
 * test then walks the per-tracker sheet and its nested sheets: the style picker, owner list, owner
 * confirmation and new-profile form. Helpers idle the main looper after each click, so posted
 * fragment transactions and dialogs exist before the next lookup by tag. The second test stops the
 * server before saving a new owner and expects the save error in the latest dialog.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.dalbero.brush.R
import com.dalbero.brush.Screens.next
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.hardware.ui.activity.Devices.NONE
import com.dalbero.brush.hardware.ui.activity.Devices.rows
import com.dalbero.brush.hardware.ui.activity.Devices.text
import com.dalbero.brush.hardware.ui.activity.Devices.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TagSetupJobsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a freshly started server
     * holding the same two devices.
     */
    private val server = Devices.start(Devices.data("${Devices.HUB}, ${Devices.UNLINKED}"))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Throws if no fragment has the tag or it has no view, which fails the test at the step that
     * should have shown the sheet.
     */
    private fun FragmentManager.sheet(tag: String) = (findFragmentByTag(tag) as DialogFragment).requireView()
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun trackersNearThePhoneAreRegisteredAndGetAStyleAndAnOwner() {
        // the home banner points at the tracker without an owner
        Devices.home().findViewById<View>(R.id.mAlertContainer).performClick()
        val screen = next<SetUpTagActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.mTagRv)
        val next = screen.findViewById<Button>(R.id.mNextBtn)
        assertEquals(listOf("0002"), list.rows().map { it.text(R.id.mTagIdTv) })
        // With only an ownerless tracker listed, Next starts disabled.
        assertFalse(next.isEnabled)

        Devices.advertise("AA:00:00:00:00:02", -60, Devices.advert(0x00))
        Devices.advertise("F3:3D:CA:73:F8:16", -80, Devices.advert(0x01))
        Devices.advertise("F3:3D:CA:73:F8:17", -50, Devices.advert(0x10))
        Devices.advertise("F3:3D:CA:73:F8:15", -60, Devices.advert(0x01, hardwareVersion = 4))
        // Sent twice, this advertisement still gives a single F815 row; the other three addresses
        // add no row.
        Devices.advertise("F3:3D:CA:73:F8:15", -60, Devices.advert(0x01, hardwareVersion = 4))
        assertEquals(listOf("0002" to NONE, "F815" to NONE), list.rows().map { it.text(R.id.mTagIdTv) to it.text(R.id.mOwnerNameTv) })

        list.rows()[1].performClick()
        idle()
        val sheet = screen.supportFragmentManager.sheet("SetupTrackerProfileBottomDialogFragment")
        // The nested sheets are added to this child manager, not the activity's, so lookups by
        // their tags must go through it.
        val children = (screen.supportFragmentManager.findFragmentByTag("SetupTrackerProfileBottomDialogFragment") as DialogFragment).childFragmentManager
        // A newly found tracker starts with the PRO0 style.
        assertEquals(TagStyle.PRO0.getDisplayName(), sheet.text(R.id.mTrackerStyleTv))

        // change its style
        sheet.click(R.id.mChangeStyleTv)
        val styles = children.sheet("changeSensorStyle")
        // The third row picks PRO2, and the sheet shows the change only once Save is tapped.
        styles.findViewById<RecyclerView>(R.id.mChooseProStyleRv).rows()[2].performClick()
        styles.click(R.id.mSaveBtnTv)
        assertEquals(TagStyle.PRO2.getDisplayName(), sheet.text(R.id.mTrackerStyleTv))

        // link a profile, unlink it, then link a new one
        sheet.click(R.id.mLinkTv)
        // Row 0 of the owner list is Lin. Choosing it opens the confirmation sheet, whose Next
        // links the owner.
        latestDialog().getRecyclerView().rows()[0].performClick()
        idle()
        children.sheet("SetOwnerConfirmationBottomDialogFragment").click(R.id.mNextBtn)
        assertEquals("Lin", sheet.text(R.id.mOwnerNameTv))
        sheet.click(R.id.mUnLinkTv)
        latestDialog().getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(NONE, sheet.text(R.id.mOwnerNameTv))

        sheet.click(R.id.mLinkTv)
        // The last row of the owner list opens the new-profile form instead of picking an existing
        // profile.
        latestDialog().getRecyclerView().rows().last().performClick()
        idle()
        val newProfile = children.sheet("ManageProfileBottomDialogFragment")
        newProfile.findViewById<EditText>(R.id.mNameEt).setText("Kai")
        newProfile.click(R.id.mSaveBtnTv)
        children.sheet("SetOwnerConfirmationBottomDialogFragment").click(R.id.mNextBtn)
        assertEquals("Kai", sheet.text(R.id.mOwnerNameTv))

        sheet.click(R.id.mCancelIv)
        assertEquals(listOf("0002" to NONE, "F815" to "Kai"), list.rows().map { it.text(R.id.mTagIdTv) to it.text(R.id.mOwnerNameTv) })
        // Next becomes enabled once F815 has an owner, even though 0002 still has none.
        assertTrue(next.isEnabled)
        next.performClick()
        // Next finishes with result code 100, the code SetupActivity expects from a finished
        // tracker step.
        assertEquals(100, shadowOf(screen).resultCode)
    }

    @Test
    fun aNewOwnerThatIsNotSavedIsReported() {
        Devices.home().findViewById<View>(R.id.mAlertContainer).performClick()
        val screen = next<SetUpTagActivity>()
        screen.findViewById<RecyclerView>(R.id.mTagRv).rows()[0].performClick()
        idle()
        screen.supportFragmentManager.sheet("SetupTrackerProfileBottomDialogFragment").click(R.id.mLinkTv)
        latestDialog().getRecyclerView().rows().last().performClick()
        idle()
        val newProfile = (screen.supportFragmentManager.findFragmentByTag("SetupTrackerProfileBottomDialogFragment") as DialogFragment)
            .childFragmentManager.sheet("ManageProfileBottomDialogFragment")
        newProfile.findViewById<EditText>(R.id.mNameEt).setText("Kai")
        // Stopping the server before Save makes the profile save fail, which is what the error
        // dialog must report.
        server.stop()
        newProfile.click(R.id.mSaveBtnTv)
        assertTrue(screen.getString(R.string.save_profile_error) in latestDialog().texts())
    }
}
