/*
 * Tests SetUpHubActivity's hub setup against the Bluetooth and location shadows from Devices. The
 * screen is opened with a Wi-Fi name and password. The test feeds adverts into the app's scan,
 * Hub.connect takes the GATT connection and collects what the app writes, and Hub.answer plays the
 * hub's notification reply. Devices.start runs in init, before the hub and screen fields are
 * built, because Kotlin runs property initializers and init blocks in the order they are declared.
 */
package com.dalbero.brush.hardware.ui.activity

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalbero.brush.R
import com.dalbero.brush.hardware.service.impl.HardwareDeviceServiceImpl
import com.dalbero.brush.hardware.ui.activity.Devices.USER
import com.dalbero.brush.hardware.ui.activity.Devices.rows
import com.dalbero.brush.hardware.ui.activity.Devices.text
import com.dalbero.brush.hardware.ui.activity.Devices.texts
import kotlinx.android.synthetic.main.activity_setup_hub.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HubSetupJobsTest {

    init { Devices.start() }
    private val hub = Devices.Hub("F3:3D:CA:73:F8:15")

    /** Opened as the Wi-Fi list opens it. */
    private val screen = Robolectric.buildActivity(SetUpHubActivity::class.java,
        Intent(Devices.app, SetUpHubActivity::class.java).putExtra("wifi_name", "Home").putExtra("wifi_password", "secret")
    ).setup().get()

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun theHubJoinsTheWifiAndIsRegistered() {
        // None of these three adverts should be taken: the first has protocol 0x01, the second is
        // at -100 dBm, and the third carries company 0x4C. Hub.connect later advertises protocol
        // 0x10 at -70 dBm with the default company.
        Devices.advertise("AA:00:00:00:00:01", -60, Devices.advert(0x01))
        Devices.advertise("AA:00:00:00:00:09", -100, Devices.advert(0x10))
        Devices.advertise("AA:00:00:00:00:08", -60, Devices.advert(0x10, company = 0x4C))
        // No service was started, so the app ignored all three adverts.
        assertEquals(null, shadowOf(Devices.app).peekNextStartedService())
        hub.connect()

        // the request: F3 00, then SSID, password and user id, each after its length byte, in pieces of 20
        val request = byteArrayOf(0xF3.toByte(), 0, 4) + "Home".toByteArray() + 6 + "secret".toByteArray() +
                USER.length.toByte() + USER.toByteArray()
        // The request is 2 + (1+4) + (1+6) + (1+14) = 29 bytes, so it is written as one 20-byte
        // piece and one 9-byte piece.
        assertEquals(listOf(20, request.size - 20), hub.pieces.map { it.size })
        assertArrayEquals(request, hub.pieces.reduce { a, b -> a + b })
        assertFalse(screen.mNextBtn.isEnabled)

        // A reply of F3 00 00 counts as success: the hub list fills and Next is enabled.
        hub.answer(0xF3, 0, 0)
        // One name is the last four characters of the server's HUB-0001 and the other is the last
        // four hex digits of the MAC; sorting removes any dependence on row order.
        assertEquals(listOf("0001", "F815"), screen.mHubRv.rows().map { it.text(R.id.mHubNameTv) }.sorted())
        screen.mNextBtn.performClick()
        assertTrue(screen.isFinishing)
        // Success finishes the screen with result code 100.
        assertEquals(100, shadowOf(screen).resultCode)
    }

    @Test
    fun aWrongPasswordReturns101AndOtherFailuresOrALostLinkOfferARetry() {
        hub.connect()
        // A reply of F3 00 06 03 shows the generic error, and its positive button lets the test
        // connect again.
        hub.answer(0xF3, 0, 6, 3)
        assertTrue(screen.getString(R.string.error_generic_message) in dialog().texts())
        dialog().getActionButton(WhichButton.POSITIVE).performClick()

        hub.connect()
        // A connection lost before any reply also shows a dialog offering another try.
        shadowOf(hub.gatt).notifyDisconnection(hub.mac)
        Devices.pump()
        assertTrue(dialog().isShowing)
        dialog().getActionButton(WhichButton.POSITIVE).performClick()

        hub.connect()
        // A reply of F3 00 06 01 means a wrong Wi-Fi password: the dialog's positive button closes
        // the screen with result code 101.
        hub.answer(0xF3, 0, 6, 1)
        assertTrue(screen.getString(R.string.check_wifi_and_pwd) in dialog().texts())
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(101, shadowOf(screen).resultCode)
    }

    @Test
    fun leavingBeforeTheHubIsSetUpDisconnectsNothing() {
        // Calls disconnect on a new service while no hub is connected; the test passes as long as
        // nothing throws.
        HardwareDeviceServiceImpl().disconnect()
    }
}
