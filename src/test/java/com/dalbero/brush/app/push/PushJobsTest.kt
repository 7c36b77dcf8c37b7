/*
 * Drives the app's push setup and delivery for each phone maker without any real push service.
 * startOn sets Robolectric's manufacturer and reruns PushUtils.initPush, which picks a channel
 * from it. Tokens and messages are fed straight into the app's receivers and HuaWeiPushService, in
 * the form each SDK delivers them. The test server records uploaded tokens under the user and the
 * device id "phone-1", and pushTokenOf reads them back. Opened notifications are followed screen
 * by screen with Screens.next. That path goes from MainActivity either to RecordDetailActivity and
 * back to home, or straight to home.
 */
package com.dalbero.brush.app.push

import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.dalbero.brush.BuildConfig
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.app.ui.activity.HomeActivity
import com.dalbero.brush.app.ui.activity.MainActivity
import com.dalbero.brush.app.ui.activity.RecordDetailActivity
import com.dalbero.brush.app.utils.PushUtils
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.HmsMessaging
import com.huawei.hms.push.RemoteMessage
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.vivo.push.PushClient
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    /**
     * Each test gets its own PushJobsTest instance, so each test starts a fresh server with the
     * sample data. TestServer.start stops the previous server first.
     */
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()
    private val user = "86-13800000000"
    /**
     * These are notification extras that name one record: a profile id plus a timestamp.
     * opensTheRecord expects them to lead to the record detail screen.
     */
    private val record = mapOf("profileid" to "p1", "timestamp" to "2024-05-06T00:30:00.000Z")

    @Before
    fun setUp() {
        // Token uploads and list reloads then finish inside the call that triggers them, so the
        // assertions right after can read their results.
        Screens.runRxAtOnce()
        SharedPreferencesHelper.userId = user
        SharedPreferencesHelper.userIdToken = "sample-token"
        // The server keys uploaded tokens by this device id, and sentToken looks the token up
        // under the same id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-1")
    }

    private fun startOn(maker: String) {
        // The manufacturer must be set before initPush, because initPush picks the channel from
        // it.
        ShadowBuild.setManufacturer(maker)
        PushUtils.initPush(app)
    }

    /** Each channel's token as its service hands it to the receiver or service the manifest declares. */
    private fun deliverToken(maker: String, token: String) = when (maker) {
        "HUAWEI" -> Robolectric.buildService(HuaWeiPushService::class.java,
                Intent().putExtra(HmsMessageService.EXTRA_TOKEN, token)).create().startCommand(0, 1).let {}
        "Xiaomi" -> XiaomiPushMessageReceiver().onReceive(app, Intent().putExtra(PushMessageReceiver.KEY_MESSAGE,
                MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, listOf(token), 0)))
        "Meizu" -> MeizuPushMessageReceiver().onReceive(app, Intent().putExtra(MzPushMessageReceiver.EXTRA_MESSAGE,
                RegisterStatus(token)))
        "vivo" -> VivoPushMessageReceiverImpl().onReceive(app, Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, token))
        else -> JpushMessageReceiver().onReceive(app, Intent(JPushMessageReceiver.ACTION_REGISTRATION)
                .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, token))
    }

    /**
     * This returns null when the server holds no token for this user on "phone-1".
     */
    private fun sentToken() = server.pushTokenOf(user, "phone-1")?.get("notificationtokenid")?.asString

    /**
     * This adds a profile on the server directly, without the app. The only way it reaches the
     * home list is a reload, which is what the message tests rely on. The response must be 200.
     */
    private fun postProfile(name: String) = (URL("${server.baseUrl()}/profile").openConnection() as HttpURLConnection).run {
        doOutput = true
        setRequestProperty("Authorization", "sample-token")
        outputStream.write("{\"userid\":\"$user\",\"firstname\":\"$name\"}".toByteArray())
        assertEquals(200, responseCode)
    }

    @Test
    fun theChannelFollowsThePhonesMaker() {
        // the app's own start (Robolectric's maker): JPush, with the app's channel
        assertTrue(JPushInterface.initialized)
        // Robolectric's default manufacturer is none of the phone makers, so the first start used
        // JPush.
        assertFalse(PushUtils.isPhoneChannelPush())
        val channels = app.getSystemService(NotificationManager::class.java)
        assertEquals(BuildConfig.PUSH_CHANNEL_NAME, channels.getNotificationChannel(BuildConfig.PUSH_CHANNEL_ID).name)

        // Both flags are cleared first, so reading true afterwards proves that the HUAWEI and vivo
        // starts below did the registering.
        HmsMessaging.registered = false
        PushClient.registered = false
        startOn("HUAWEI")
        assertTrue(PushUtils.isHuawei() && HmsMessaging.registered && PushUtils.isPhoneChannelPush())
        startOn("Xiaomi")
        // Only one maker check holds at a time. The Xiaomi start leaves isHuawei false.
        assertTrue(PushUtils.isXiaomi() && !PushUtils.isHuawei())
        assertEquals(BuildConfig.XIAOMI_APPID, MiPushClient.registeredAppId)
        startOn("Meizu")
        assertTrue(PushUtils.isMeizu())
        assertEquals(BuildConfig.MEIZU_APPID, com.meizu.cloud.pushsdk.PushManager.registeredAppId)
        startOn("OPPO")
        assertTrue(PushUtils.isPhoneChannelPush() && !PushUtils.isMeizu())
        assertEquals(BuildConfig.OPPO_APPKEY, com.heytap.mcssdk.PushManager.registeredAppKey)
        startOn("vivo")
        assertTrue(PushUtils.isVivo() && PushClient.registered)
        startOn("samsung")
        // A maker with none of these push services gets no phone channel and falls back to JPush.
        assertFalse(PushUtils.isPhoneChannelPush() || PushUtils.isVivo())
    }

    @Test
    fun theActiveChannelsTokenGoesToTheServerAndOthersDoNot() {
        // Each maker is paired with the platform name that must reach the server alongside its
        // token. The last maker has no channel of its own, so it expects "jpush".
        for ((maker, platform) in listOf("HUAWEI" to "huawei", "Xiaomi" to "xiaomi", "Meizu" to "meizu",
                "vivo" to "vivo", "samsung" to "jpush")) {
            startOn(maker)
            // Tokens from channels other than the active one arrive first and must be ignored.
            // From the second round on, the server still holds the previous round's token, and
            // that must not turn into "other".
            listOf("samsung", "Xiaomi", "HUAWEI").filter { it != maker }.forEach { deliverToken(it, "other") }
            assertNotEquals("other", sentToken())
            deliverToken(maker, "token-$maker")
            // The server stores the token together with its platform and the app's version name.
            val sent = server.pushTokenOf(user, "phone-1")!!
            assertEquals("token-$maker", sent["notificationtokenid"].asString)
            assertEquals(platform, sent["platform"].asString)
            assertEquals(BuildConfig.VERSION_NAME, sent["appversion"].asString)
        }
        // a failed registration hands over no token
        startOn("Xiaomi")
        // A register command with a nonzero result code counts as a failure, so the "failed" token
        // it carries must not be uploaded.
        XiaomiPushMessageReceiver().onReceive(app, Intent().putExtra(PushMessageReceiver.KEY_MESSAGE,
                MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, listOf("failed"), 70000001)))
        // The token stays the one from the loop's last round.
        assertEquals("token-samsung", sentToken())
    }

    @Test
    fun aTokenKeptWhileSignedOutIsSentByTheHomeScreen() {
        // An empty user id means no one is signed in. The delivered token is kept on the device,
        // not sent.
        SharedPreferencesHelper.userId = ""
        startOn("Xiaomi")
        deliverToken("Xiaomi", "mi-token")
        assertNull(sentToken())

        SharedPreferencesHelper.userId = user
        // MainActivity starts HomeActivity. Building the home screen with next is what uploads the
        // kept token.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        next<HomeActivity>()
        assertEquals("mi-token", sentToken())
    }

    @Test
    fun aMessageTurnsTheBellRedAndReloadsTheList() {
        // The server's data gives the home list one profile.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(1, home.mProfileRv.adapter!!.itemCount)

        // Each post adds one profile on the server. Each message that follows must reload the
        // list, which takes the count from 1 to 2 here and to 3 below.
        postProfile("Bo")
        JpushMessageReceiver().onReceive(app, Intent().putExtra(JPushMessageReceiver.EXTRA_MESSAGE,
                CustomMessage().apply { message = "new record" }))
        // createdFromResId shows which drawable the bell was last set from.
        assertEquals(R.drawable.icon_alert_red, shadowOf(home.mNotificationIv.drawable).createdFromResId)
        assertEquals(2, home.mProfileRv.adapter!!.itemCount)

        postProfile("Yu")
        // A HUAWEI data message with an empty JSON body reloads the list just as the JPush custom
        // message does.
        Robolectric.buildService(HuaWeiPushService::class.java,
                Intent().putExtra(HmsMessageService.EXTRA_MESSAGE, RemoteMessage("{}"))).create().startCommand(0, 1)
        assertEquals(3, home.mProfileRv.adapter!!.itemCount)
    }

    /** Follows MainActivity's hand-over to the record's screen, then its back to home. */
    private fun opensTheRecord() {
        // next takes started screens in order, so each call here both checks the hand-over and
        // uses it up. The next notification then starts from a clean queue.
        next<MainActivity>()
        val detail = next<RecordDetailActivity>()
        // The "40%" comes from the record that the extras name in the server's data.
        assertEquals("40%", detail.findViewById<TextView>(R.id.mCircularTv).text)
        // Going back finishes the detail screen and starts home, which the last next checks.
        detail.findViewById<android.view.View>(R.id.mBackBtn).performClick()
        assertTrue(detail.isFinishing)
        next<HomeActivity>()
    }

    @Test
    fun anOpenedNotificationShowsItsRecord() {
        // JPush passes the record in notificationExtras as a JSON string. Xiaomi and vivo pass it
        // as a map.
        JpushMessageReceiver().onReceive(app, Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra(
                JPushMessageReceiver.EXTRA_MESSAGE, NotificationMessage().apply {
            notificationExtras = "{\"profileid\":\"p1\",\"timestamp\":\"2024-05-06T00:30:00.000Z\"}"
        }))
        opensTheRecord()

        XiaomiPushMessageReceiver().onReceive(app, Intent().putExtra(PushMessageReceiver.KEY_MESSAGE, MiPushMessage(record)))
        opensTheRecord()

        VivoPushMessageReceiverImpl().onReceive(app, Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_MESSAGE,
                UPSNotificationMessage(record)))
        opensTheRecord()

        // Xiaomi's own opening of the launcher carries the message itself
        app.startActivity(Intent(app, MainActivity::class.java).putExtra(PushMessageReceiver.KEY_MESSAGE, MiPushMessage(record))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // This is the same hand-over, but started from the launcher intent instead of from a
        // receiver.
        opensTheRecord()
    }

    @Test
    fun aNotificationWithoutARecordOpensNoDetail() {
        // The shadow records every activity the app starts. One null read below proves that none
        // of the three messages started anything.
        val intents = shadowOf(app)
        // The extras hold a profile id but no timestamp. The Xiaomi message below has neither, and
        // the vivo message has a timestamp but no profile.
        JpushMessageReceiver().onReceive(app, Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra(
                JPushMessageReceiver.EXTRA_MESSAGE, NotificationMessage().apply { notificationExtras = "{\"profileid\":\"p1\"}" }))
        XiaomiPushMessageReceiver().onReceive(app, Intent().putExtra(PushMessageReceiver.KEY_MESSAGE, MiPushMessage(mapOf())))
        VivoPushMessageReceiverImpl().onReceive(app, Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_MESSAGE,
                UPSNotificationMessage(mapOf("timestamp" to "2024-05-06T00:30:00.000Z"))))
        assertNull(intents.nextStartedActivity)

        // no record at that time, or a profile the server lacks: home
        for (profile in listOf("p1", "nobody")) {
            // Both fields are present, but the server finds no record for them, so MainActivity
            // hands over to home instead of to a record.
            VivoPushMessageReceiverImpl().onReceive(app, Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_MESSAGE,
                    UPSNotificationMessage(mapOf("profileid" to profile, "timestamp" to "2024-05-07T00:00:00.000Z"))))
            // MainActivity finishes itself once it has handed over.
            assertTrue(next<MainActivity>().isFinishing)
            next<HomeActivity>()
        }

        // the launcher opened with a message that names no record, or with another kind of message: home
        for (message in listOf(MiPushMessage(mapOf()), "text")) {
            // The extra is either a MiPushMessage with no fields or a plain String. Both must lead
            // home.
            app.startActivity(Intent(app, MainActivity::class.java).putExtra(PushMessageReceiver.KEY_MESSAGE, message)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            next<MainActivity>()
            next<HomeActivity>()
        }
    }
}
