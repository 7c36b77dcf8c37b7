/*
 * Drives the dentist-sharing screens end to end under Robolectric against a TestServer seeded by
 * start with three providers, one invitation code and the user's linked dentists. Each test builds
 * a screen, clicks or types into its views, and follows the screens it launches with Screens.next.
 * The helper rows idles the main looper before reading a RecyclerView, so list updates that were
 * posted are in place when names are read. setUp must run before start and any screen, because it
 * clears GlobalCache and signs in the user whose token the server's JSON maps. When screens return
 * results, returnTo hands each finished screen's result back to the one that started it, last
 * screen first.
 */
package com.dalbero.brush.hardware.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

/** Sharing data with a dentist: linked dentists, invitation codes, the directory, unlisted invitations. */
@RunWith(RobolectricTestRunner::class)
class DentistJobsTest {

    /**
     * Runs before every test, so each test starts with nothing cached and the same signed-in user.
     */
    @Before
    fun setUp() {
        Screens.runRxAtOnce()
        // Clears anything cached by an earlier test, so lists come from this test's server data.
        GlobalCache.clearLocalCache()
        // The id and token must match start's JSON: its "tokens" entry maps t-ana to this id, and
        // its "links" list is keyed by the same id.
        SharedPreferencesHelper.userId = "86-13700000001"
        SharedPreferencesHelper.userIdToken = "t-ana"
    }

    /** The stand-in with three dentists, one invitation code (for Zhou) and the user's linked dentists. */
    private fun start(vararg linked: String) = TestServer.start("""{ "tokens": { "t-ana": "86-13700000001" },
        "providers": [
          { "providerid": "d1", "providername": "Wei", "providerlastname": "Wang", "providertitle": "DDS", "providerofficename": "Sunny Dental" },
          { "providerid": "d2", "providername": "Mei", "providerlastname": "Li", "providerofficename": "Smile Clinic" },
          { "providerid": "d3", "providername": "Tao", "providerlastname": "Zhou", "providerofficename": "Bright Teeth" } ],
        "invitationCodes": { "ABC123": "d3" },
        "links": { "86-13700000001": [${linked.joinToString { "\"$it\"" }}] } }""")

    /**
     * Idles the main looper first so posted adapter updates are applied, then returns the list's
     * current child views in order.
     */
    private fun rows(activity: Activity, id: Int): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        val rv = activity.findViewById<RecyclerView>(id)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Reads each row's name view; the expected values such as "WangWeiDDS" show last name, first
     * name and title joined with no separator.
     */
    private fun names(activity: Activity, id: Int) =
        rows(activity, id).map { it.findViewById<TextView>(R.id.mDentistNameTv).text.toString() }

    /**
     * Reads the message view of the most recent dialog, so it must be called right after the
     * action that opens that dialog.
     */
    private fun dialogMessage() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.md_text_message).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Hands this finished screen's result to the screen that started it for a result. */
    private fun Activity.returnTo(caller: Activity) {
        // The screen must already have called finish; otherwise it has no result to hand back.
        assertTrue(isFinishing)
        // Passes the finished screen's own intent, result code and result data to the caller, so
        // the caller must have started this exact intent for a result.
        shadowOf(caller).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
    }

    /**
     * With one dentist already linked, the header action is refused. After the link is revoked,
     * the same action opens the add screen.
     */
    @Test
    fun linkedDentistsRevokeAndAddOnlyWhileNoneIsLinked() {
        start("d1")
        val manage = Robolectric.buildActivity(ManageDentistActivity::class.java).setup().get()
        // d1 is Wang Wei with the title DDS, so the single row reads WangWeiDDS.
        assertEquals(listOf("WangWeiDDS"), names(manage, R.id.mDentistRv))

        manage.click(R.id.mRightTv)
        assertEquals(manage.getString(R.string.can_only_connect_one), dialogMessage())
        // Nothing was started, so the refusal dialog is the only effect of the tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())

        // Revoking asks for confirmation first; the positive button of that dialog performs the
        // revoke.
        rows(manage, R.id.mDentistRv)[0].findViewById<View>(R.id.mRevokeTv).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // names idles the looper, so the list reflects the revoke answer before it is read.
        assertEquals(emptyList<String>(), names(manage, R.id.mDentistRv))

        Thread.sleep(310) // the header's action ignores a second tap within 300 ms
        manage.click(R.id.mRightTv)
        // Now that no dentist is linked, the header action goes on to AddDentistActivity.
        next<AddDentistActivity>()
    }

    /**
     * Next is enabled only for a full-length code. A code the server doesn't know shows the
     * server's own error text and keeps the screen open. A known code finishes the screen.
     */
    @Test
    fun anInvitationCodeLinksItsDentistAndAnUnknownOneShowsTheServersError() {
        start()
        val manageScreen = Robolectric.buildActivity(ManageDentistActivity::class.java).setup()
        manageScreen.get().click(R.id.mRightTv)
        val add = next<AddDentistActivity>()
        val nextBtn = add.findViewById<Button>(R.id.mNextBtn)
        // Five characters leave Next disabled; both six-character codes below can be submitted.
        add.type(R.id.mCodeEt, "ABC12")
        assertFalse(nextBtn.isEnabled)

        add.type(R.id.mCodeEt, "XYZ999")
        nextBtn.performClick()
        // The dialog shows the server's error message word for word, including the code that was
        // entered.
        assertEquals("no invitation code XYZ999", dialogMessage())
        assertFalse(add.isFinishing)

        add.type(R.id.mCodeEt, "ABC123")
        // Next was tapped less than 300 ms ago, so the test waits before tapping it again.
        Thread.sleep(310)
        nextBtn.performClick()
        assertTrue(add.isFinishing)
        // Pausing and resuming the manage screen makes it reload, and the list then shows d3.
        // ABC123 maps to d3, who has no title, so the row reads ZhouTao.
        manageScreen.pause().resume()
        assertEquals(listOf("ZhouTao"), names(manageScreen.get(), R.id.mDentistRv))
    }

    /**
     * The directory lists only dentists not linked to the user, in server order. Search matches
     * names in any letter case, and clearing the query brings the whole list back.
     */
    @Test
    fun theDirectoryHoldsTheServersUnlinkedDentistsSearchableByName() {
        start("d1")
        Robolectric.buildActivity(ManageDentistActivity::class.java).setup()
        val add = Robolectric.buildActivity(AddDentistActivity::class.java).setup().get()
        add.click(R.id.mSearchTv)
        val find = next<FindDentistActivity>()
        // d1 is linked, so only d2 and d3 remain, in the order the server lists them.
        assertEquals(listOf("LiMei", "ZhouTao"), names(find, R.id.mFindDentistRv))

        val search = find.findViewById<SearchView>(R.id.mSearchSv)
        search.setQuery("wang", false) // the linked one is not in the directory
        assertEquals(emptyList<String>(), names(find, R.id.mFindDentistRv))
        // An uppercase, submitted query matches Zhou in the same way as typed lowercase text.
        search.setQuery("ZHO", true)
        assertEquals(listOf("ZhouTao"), names(find, R.id.mFindDentistRv))
        search.setQuery("", false) // an emptied field shows the whole directory again
        assertEquals(listOf("LiMei", "ZhouTao"), names(find, R.id.mFindDentistRv))
    }

    /**
     * Picking a directory dentist leads through the share screen and the name-and-address screen.
     * Each result is then passed back down the chain, and the manage list ends up showing the new
     * link.
     */
    @Test
    fun sharingWithAListedDentistLinksItAndReturnsToTheList() {
        start()
        val manageScreen = Robolectric.buildActivity(ManageDentistActivity::class.java).setup()
        manageScreen.get().click(R.id.mRightTv)
        val add = next<AddDentistActivity>()
        add.click(R.id.mSearchTv)
        val find = next<FindDentistActivity>()
        // No dentist is linked, so the directory holds all three and row 2 is Zhou.
        rows(find, R.id.mFindDentistRv)[2].performClick()

        val share = next<ShareMyDataActivity>()
        assertEquals("ZhouTao", share.findViewById<TextView>(R.id.mDentistNameTv).text.toString())
        // The description is the office name followed by a newline.
        assertEquals("Bright Teeth\n", share.findViewById<TextView>(R.id.mDentistDescriptionTv).text.toString())
        share.click(R.id.mNextBtn)
        val name = next<AddNameActivity>()
        // The share message writes the name first name first, unlike the list rows.
        assertTrue(name.findViewById<TextView>(R.id.mShareMessageTv).text.contains("Tao Zhou"))
        val nextBtn = name.findViewById<Button>(R.id.mNextBtn)
        assertFalse(nextBtn.isEnabled)

        name.type(R.id.mStreetAddressEt, "1 Rue Neuve")
        name.type(R.id.mCityEt, "Lyon")
        // Street address and city alone are not enough; Next stays disabled until the name is
        // filled in too.
        assertFalse(nextBtn.isEnabled)
        name.type(R.id.mNameEt, "Ana Ruiz")
        nextBtn.performClick()
        // Results go back from the last screen to the first: name to share, share to find, find to
        // add, and the add screen then finishes on its own.
        name.returnTo(share)
        share.returnTo(find)
        find.returnTo(add)
        assertTrue(add.isFinishing)
        // The resumed manage screen reloads and shows the newly linked d3.
        manageScreen.pause().resume()
        assertEquals(listOf("ZhouTao"), names(manageScreen.get(), R.id.mDentistRv))
    }

    /**
     * The invite form needs every field, including a well-formed email. Sending it shows a
     * confirmation toast and closes the screen.
     */
    @Test
    fun invitingAnUnlistedDentistSendsItAndClosesWithTheMessage() {
        start()
        val find = Robolectric.buildActivity(FindDentistActivity::class.java).setup().get()
        find.click(R.id.mInviteMyDentistTv)
        val invite = next<InviteDentistActivity>()
        val nextBtn = invite.findViewById<Button>(R.id.mNextBtn)
        invite.type(R.id.mYourNameEt, "Ana Ruiz")
        invite.type(R.id.mYourAddressEt, "1 Rue Neuve")
        invite.type(R.id.mYourCityEt, "Lyon")
        invite.type(R.id.mNameEt, "Dr. Chen")
        invite.type(R.id.mEmailEt, "chen@clinic")
        invite.type(R.id.mPhoneEt, "5551234567")
        // Every field is filled, but "chen@clinic" has no domain suffix, so Next stays disabled.
        assertFalse(nextBtn.isEnabled)

        invite.type(R.id.mEmailEt, "chen@clinic.example")
        nextBtn.performClick()
        // The toast text is checked exactly, so changing the string resource would break this
        // test.
        assertEquals("Invitation successfully sent to dentist.", ShadowToast.getTextOfLatestToast())
        assertTrue(invite.isFinishing)
    }
}
