/*
 * Robolectric tests of the settings screen, reached from the home screen. Each test starts from a
 * signed-in state. The first test clicks each settings row and checks the activity or intent it
 * starts. The second confirms sign-out through its dialog and checks that the stored user, cached
 * profiles, posted notifications and the phone's server-side registration are all cleared. The
 * third signs in with an expired token and expects the home screen to sign the user out on its
 * own.
 */
package com.dalbero.brush.app.ui.activity

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalbero.brush.BuildConfig
import com.dalbero.brush.R
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.app.data.repository.AppRepository
import com.dalbero.brush.app.utils.PushUtils
import com.dalbero.brush.hardware.ui.activity.ManageDentistActivity
import com.dalbero.brush.hardware.ui.activity.ManageDeviceActivity
import com.dalbero.brush.hardware.ui.activity.ManageProfileActivity
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.ui.activity.AccountActivity
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.activity_settings.*
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Robolectric's application object, used here for the secure-settings resolver and the
     * notification service.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test; the expired-token test signs in again on top of it.
     */
    @Before
    fun setUp() = Home.signIn()

    /**
     * The test server must start before setup() drives the home activity through its lifecycle, so
     * whatever the home screen requests at startup is answered from this data.
     */
    private fun settings(): SettingsActivity {
        TestServer.start(Home.data(Home.profile("p1", "Lin"), Home.device("HUB-1", "HUB")))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.mSettingsBtn.performClick()
        // The settings button's click starts the settings screen, and next() returns that started
        // activity as a SettingsActivity.
        return next()
    }

    @Test
    fun eachRowOpensItsScreenAndTheAccountShowsThePhone() {
        val settings = settings()
        assertTrue(settings.mVersionTv.text.contains(BuildConfig.VERSION_NAME))
        settings.mAccountContainer.performClick()
        val account = next<AccountActivity>()
        // Only the digits of the shown text are kept, so separators or a prefix around the phone
        // number don't affect the match.
        assertEquals("13800000000", account.findViewById<TextView>(R.id.mEmailTv).text.filter { it.isDigit() }.toString())

        // Each row is paired with the activity class it should start, and Home.started() gives the
        // last intent fired, compared by component class name.
        listOf(settings.mManageProfileContainer to ManageProfileActivity::class.java,
            settings.mManageDeviceContainer to ManageDeviceActivity::class.java,
            settings.mDataContainer to ManageDentistActivity::class.java).forEach { (row, screen) ->
            row.performClick()
            assertEquals(screen.name, Home.started().component!!.className)
        }
        // The terms and feedback rows open outside the app, so their intents are checked by data
        // string and by a SENDTO action with exactly one recipient.
        settings.mTcContainer.performClick()
        assertEquals("https://toothcare.example/terms_and_conditions_cn_en20.html", Home.started().dataString)
        settings.mFeedbackContainer.performClick()
        val mail = Home.started()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@toothcare.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        settings.mNotificationContainer.performClick()
        assertEquals("TODO", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signOutAsksThenForgetsTheUserAndItsPhone() {
        // ANDROID_ID is fixed to the same value that is passed to deleteMobile at the end, so that
        // call looks up this phone's registration.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-1")
        val settings = settings()
        // A push token and one posted notification give sign-out something to clear; the
        // notification count is checked as zero afterward.
        PushUtils.saveToken("push-1", null)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifications.notify(1, Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build())

        // Sign-out first asks in a MaterialDialog, and it goes ahead only after the positive
        // button is pressed.
        settings.mSignOutTv.performClick()
        val ask = ShadowDialog.getLatestDialog() as MaterialDialog
        ask.getActionButton(WhichButton.POSITIVE).performClick()

        // The signed-out state is an empty user id, a null cached profile list and no
        // notifications left.
        assertEquals("", SharedPreferencesHelper.userId)
        assertNull(GlobalCache.getCacheProfileList())
        assertEquals(0, shadowOf(notifications).allNotifications.size)
        // Sign-out must start MainActivity and then IntroActivity, in that order.
        next<MainActivity>()
        next<IntroActivity>()
        // the phone's push registration is gone from the server
        assertEquals(404, AppRepository().deleteMobile("phone-1", Home.UID, "t").blockingFirst().code())
    }

    @Test
    fun anExpiredSignInSignsOutFromHome() {
        // This replaces the setUp sign-in. Building home with only profile data from the server is
        // enough to trigger sign-out, with no clicks.
        Home.signIn(token = "expired")
        TestServer.start(Home.data(Home.profile("p1", "Lin")))
        Robolectric.buildActivity(HomeActivity::class.java).setup()

        assertEquals("", SharedPreferencesHelper.userId)
        next<MainActivity>()
        next<IntroActivity>()
    }
}
