/*
 * Drives the device setup wizard: a hub step (the Wi-Fi list) followed by a tracker step, each
 * started for result and answered by hand. The first test checks the order of the steps and the
 * result code the wizard ends with. The second checks how the Wi-Fi list filters, merges and sorts
 * scan results fed through the shadow WifiManager, and what it hands to the hub setup screen.
 * Started intents are read through startedForResult, which consumes them one at a time, so each
 * call must follow the step that started that activity.
 */
package com.dalbero.brush.hardware.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.dalbero.brush.R
import com.dalbero.brush.Screens.next
import com.dalbero.brush.app.ui.activity.HomeActivity
import com.dalbero.brush.base.data.protocol.SetupStatus
import com.dalbero.brush.hardware.ui.activity.Devices.rows
import com.dalbero.brush.hardware.ui.activity.Devices.text
import kotlinx.android.synthetic.main.activity_connect_wifi.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetupWizardJobsTest {

    /**
     * Pops the next intent started for result and checks its request code: 1 when it targets
     * SetUpTagActivity and 0 for anything else, so a wrong step also fails on the code.
     */
    private fun Activity.startedForResult(): Intent = shadowOf(this).nextStartedActivityForResult.let {
        assertEquals(it.requestCode, if (it.intent.component!!.className == SetUpTagActivity::class.java.name) 1 else 0)
        it.intent
    }

    @Test
    fun theHomeBannerRunsTheHubStepThenTheTrackersAndEndsWith100() {
        Devices.start(Devices.data(devices = ""))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.mAlertContainer).performClick()
        val wizard = next<SetupActivity>()

        val hubStep = wizard.startedForResult()
        assertEquals(ConnectWifiActivity::class.java.name, hubStep.component!!.className)
        // Answering the hub step with 100 is what makes the wizard start the tracker step next.
        shadowOf(wizard).receiveResult(hubStep, 100, null)
        val tagStep = wizard.startedForResult()
        assertEquals(SetUpTagActivity::class.java.name, tagStep.component!!.className)
        shadowOf(wizard).receiveResult(tagStep, 100, null)
        assertTrue(wizard.isFinishing)
        assertEquals(100, shadowOf(wizard).resultCode)

        // once the hub is set up, the banner's wizard starts with the trackers; a step left unfinished ends it
        val second = Robolectric.buildActivity(SetupActivity::class.java, Intent(Devices.app, SetupActivity::class.java)
            .putExtra("setup_status", SetupStatus.HUB_SETUP_FINISH.ordinal)).setup().get()
        // The setup status travels as the enum's Int ordinal, so it depends on the declaration
        // order of SetupStatus. With HUB_SETUP_FINISH, the first step started is the tracker one.
        val tags = second.startedForResult()
        assertEquals(SetUpTagActivity::class.java.name, tags.component!!.className)
        shadowOf(second).receiveResult(tags, Activity.RESULT_CANCELED, null)
        assertTrue(second.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).resultCode)
    }

    /**
     * Replaces the shadow WifiManager's scan results. Each triple is the SSID, the frequency in
     * MHz and the signal level in dBm.
     */
    private fun networks(vararg nets: Triple<String, Int, Int>) =
        shadowOf(Devices.app.getSystemService(WifiManager::class.java)).setScanResults(nets.map { (name, mhz, dbm) ->
            ScanResult().apply { SSID = name; frequency = mhz; level = dbm }
        })

    @Test
    fun theWifiListShowsThe24GHzNetworksAndHandsOneToTheHubSetup() {
        Devices.start()
        networks(Triple("Home", 2412, -70), Triple("Home", 2437, -40), Triple("Home5G", 5180, -30),
            Triple("Cafe", 2462, -80), Triple("", 2412, -50))
        Robolectric.buildActivity(SetupActivity::class.java, Intent(Devices.app, SetupActivity::class.java)
            .putExtra("setup_status", SetupStatus.NO_SETUP.ordinal)).setup()
        val screen = next<ConnectWifiActivity>()
        fun names() = screen.mWifiRv.rows().map { it.text(R.id.mWifiNameTv) }
        // Of the five results, Home5G at 5180 MHz and the one with an empty SSID are left out, and
        // the two "Home" entries show as one row, leaving Home then Cafe.
        assertEquals(listOf("Home", "Cafe"), names())

        networks(Triple("Home", 2412, -40), Triple("Cafe", 2462, -80), Triple("Office", 2412, -50))
        screen.mReloadTv.performClick()
        // Rows are ordered by signal, strongest first: Home at -40, Office at -50, Cafe at -80.
        assertEquals(listOf("Home", "Office", "Cafe"), names())

        // Row 2 is Cafe; tapping it opens the password dialog.
        screen.mWifiRv.rows()[2].performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText("pass word ")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val hubSetup = screen.startedForResult()
        assertEquals(SetUpHubActivity::class.java.name, hubSetup.component!!.className)
        assertEquals("Cafe", hubSetup.getStringExtra("wifi_name"))
        // The trailing space of the typed password is dropped, while the inner space is kept.
        assertEquals("pass word", hubSetup.getStringExtra("wifi_password"))

        // the hub could not join (101): the list scans again; then the hub is set up (100)
        networks(Triple("Guest", 2412, -60))
        // Result 101 makes the screen scan again and show only the new results. The same hubSetup
        // intent is reused as the request being answered.
        shadowOf(screen).receiveResult(hubSetup, 101, null)
        assertEquals(listOf("Guest"), names())
        shadowOf(screen).receiveResult(hubSetup, 100, null)
        assertTrue(screen.isFinishing)
        assertEquals(100, shadowOf(screen).resultCode)
    }
}
