/*
 * Drives the home screen of a signed-in user under Robolectric. Covered are the profile list with
 * each week's goal and reward, the setup banner, the dentist share button, drag ordering, the
 * update download, push handling, and RxJava's path for an error no subscriber handles. Each test
 * starts TestServer with JSON built by the Home helpers and only then builds HomeActivity, so the
 * screen reads that data. Tests that change the data start TestServer again and pause and resume
 * the activity. Home.started removes each intent it returns, so successive calls read successive
 * started screens.
 */
package com.dalbero.brush.app.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalbero.brush.BuildConfig
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.TestServer
import com.dalbero.brush.app.ui.adapter.HomeProfileListAdapter
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.SetupStatus
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.rx.rxbus.PushType
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.utils.DateUtils
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.hardware.ui.activity.ManageDentistActivity
import com.dalbero.brush.hardware.ui.activity.ManageProfileActivity
import com.dalbero.brush.hardware.ui.activity.SetUpTagActivity
import com.dalbero.brush.hardware.ui.activity.SetupActivity
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Instant

/** Data files for the server's stand-in and small readers of the screens, for the tests of this package. */
internal object Home {
    /**
     * The user id that signIn stores; every token, profile, device and activity built below
     * carries it as owner, so the data belongs to the signed-in user.
     */
    const val UID = "86-13800000000"

    /**
     * The token map ties token "t" to UID. The more argument is pasted raw after the devices
     * array, so it must begin with a comma, as in ","weeks":[...]". With no arguments the user has
     * no profiles and no devices.
     */
    fun data(profiles: String = "", devices: String = "", more: String = "") =
        """{"tokens":{"t":"$UID"},"profiles":[$profiles],"devices":[$devices]$more}"""

    /**
     * The info text is spliced unescaped inside a JSON string, so callers pass it with inner
     * quotes already escaped. An empty name gives a profile without a first name.
     */
    fun profile(id: String, name: String, info: String = "") =
        """{"profileid":"$id","userid":"$UID","firstname":"$name","info":"$info"}"""

    /**
     * A sensor unless type says otherwise, and unassigned when profile is empty. Both times are
     * fixed, so devices differ only in id, type and profile.
     */
    fun device(id: String, type: String = "SENSOR", profile: String = "") =
        """{"deviceid":"$id","devicetype":"$type","userid":"$UID","profileid":"$profile",
           "createdtime":"2024-04-01T08:00:00.000Z","lastupdatedtime":"2024-04-01T08:00:00.000Z"}"""

    /**
     * A summary for the current week index, not yet met, whose goal is the raw JSON members given.
     * Each length becomes one activity dated a day ago with that brushing length, so week("p1",
     * goal, 1000, 1400) has two activities.
     */
    fun week(profile: String, goal: String, vararg lengths: Int) =
        """{"profileid":"$profile","week":${DateUtils.getCurrentWeekIndex()},"meetgoal":false,"goal":{$goal},
           "activities":[${lengths.joinToString { """{"profileid":"$profile","createdtime":"${ago(1)}","info":"{\"brushinglength\":$it}"}""" }}]}"""

    /**
     * UTC ISO-8601 time the given days before now; ago(1) is 86400 seconds back.
     */
    fun ago(days: Long): String = Instant.now().minusSeconds(days * 86400).toString()

    /**
     * Clears the global cache so nothing of an earlier test is read, then stores UID and a token.
     * The default "t" is the one data() maps to UID.
     */
    fun signIn(token: String = "t") {
        Screens.runRxAtOnce()
        GlobalCache.clearLocalCache()
        SharedPreferencesHelper.userId = UID
        SharedPreferencesHelper.userIdToken = token
    }

    /**
     * Runs every task queued on the main looper, so posted UI work is done before an assertion.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The rows the list shows, laid out. */
    fun rows(rv: RecyclerView): List<View> {
        // Lets queued main-thread work, such as a reload, finish before the list is measured.
        idle()
        // Zero specs measure in UNSPECIFIED mode. The 1000 by 5000 layout that follows gives every
        // row room, so childCount covers the whole list, top to bottom.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * The resource id the image view's drawable was created from, compared against R.drawable ids.
     */
    fun icon(iv: ImageView) = shadowOf(iv.drawable).createdFromResId

    /** The screen the app asked for last, not opened. */
    fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

/**
 * A screen 2000 dp tall lets every list row fit in one layout; each test signs in first and builds
 * its own HomeActivity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeJobsTest {

    @Before
    fun setUp() = Home.signIn()

    /**
     * Takes HomeActivity through create, start and resume, so it loads from whatever data
     * TestServer holds at that moment.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /**
     * Names as shown top to bottom, so a reordered list shows here.
     */
    private fun names(home: HomeActivity) = Home.rows(home.mProfileRv).map { Home.text(it, R.id.mProfileNameTv) }

    @Test
    fun eachProfileShowsItsTrackerAndWeekAndOpensItsDashboard() {
        // The tip's parts are split by "|"; the row shows only the first part, "Angle".
        val tip = "Angle|Tilt the brush|t"
        TestServer.start(Home.data(
            Home.profile("p1", "Lin", """{\"ranking\":0.8,\"tip1\":\"$tip\"}""") + "," +
                Home.profile("p2", "Bo") + "," + Home.profile("p3", "") + "," + Home.profile("p4", "Ann"),
            listOf(Home.device("HUB-1", "HUB"), Home.device("TAG-0001", profile = "p1"), Home.device("TAG-0003", profile = "p2"),
                Home.device("TAG-0002", profile = "p2"), Home.device("TAG-0004", profile = "p3"), Home.device("TAG-0005", profile = "p4")).joinToString(),
            ""","weeks":[${Home.week("p1", "\"count\":14,\"avgduration\":120,\"allowrance\":20", 1000, 1400)},
                ${Home.week("p2", "\"count\":7,\"avgduration\":100,\"customgoal\":\"Zoo\"", 500)},
                ${Home.week("p4", "\"count\":2,\"avgduration\":100,\"allowrance\":20", 1000, 1400)}]"""))
        val home = home().get()
        val rows = Home.rows(home.mProfileRv)
        fun row(i: Int, vararg ids: Int) = ids.map { Home.text(rows[i], it) }
        val ids = intArrayOf(R.id.mProfileNameTv, R.id.mTopTv, R.id.mTipTv, R.id.mBrushCountTv, R.id.mGoalCountTv,
            R.id.mBrushDurationTv, R.id.mGoalDurationTv, R.id.mRewardTv, R.id.mRewardTargetTv)
        val sec = home.getString(R.string.sec)
        // Lin's goal is 14 brushings averaging 120 s. Activities of 1000 and 1400 give count 2 and
        // average 1200 / 10 = 120. Ranking 0.8 reads "20%". The expected ¥3 fits 2/14 of the ¥20
        // allowance, 2.86, rounded.
        assertEquals(listOf("Lin", "20%", "Angle", "2", "/14", "120", "/120$sec",
            "奖励: ${home.getString(R.string.weekly_allowance)}", "¥3/¥20").map { it.replace("¥", home.getString(R.string.money_short)) },
            row(0, *ids))
        // p2 has one activity of 500, shown as 50, no ranking ("--") and no tip of its own, so it
        // shows tip_1. Its custom goal puts its text in place of money, and the target is a share
        // of 100: 1 of 7 is about 14.
        assertEquals(listOf("Bo", "--", home.getString(R.string.tip_1), "1", "/7", "50", "/100$sec", "奖励: Zoo", "14/100"), row(1, *ids))
        // a profile with no name and no week summary yet
        assertEquals(listOf(home.getString(R.string.none), "/14", home.getString(R.string.no_allowance)),
            row(2, R.id.mProfileNameTv, R.id.mGoalCountTv, R.id.mRewardTv))
        // both counts past the goal, not yet marked met: the whole allowance and no more
        assertEquals("¥20/¥20".replace("¥", home.getString(R.string.money_short)), Home.text(rows[3], R.id.mRewardTargetTv))
        // Lin's row bound again for the profile without a week keeps none of Lin's numbers
        (home.mProfileRv.adapter as HomeProfileListAdapter).onBindViewHolder(home.mProfileRv.getChildViewHolder(rows[0]) as HomeProfileListAdapter.ViewHolder, 2)
        assertEquals(listOf("/", "/"), row(0, R.id.mBrushCountTv, R.id.mBrushDurationTv))
        // There is a hub, every profile has a tracker and no tracker lacks a profile, so the setup
        // banner stays hidden.
        assertEquals(View.GONE, home.mAlertContainer.visibility)

        // p2's row opens HomeProfileActivity with p2, its first listed tracker TAG-0003 rather
        // than TAG-0002, and its week of one activity.
        rows[1].performClick()
        val dashboard = Home.started()
        assertEquals(HomeProfileActivity::class.java.name, dashboard.component!!.className)
        assertEquals("p2", dashboard.getParcelableExtra<ProfileData>("profile_data")!!.profileId)
        assertEquals("TAG-0003", dashboard.getParcelableExtra<SensorData>("sensor_data")!!.id)
        assertEquals(1, dashboard.getParcelableExtra<WeekActivityData>("week_activity_data")!!.activityList!!.size)
    }

    @Test
    fun alertBannerLeadsToTheMissingStep() {
        // No profiles and no devices, so the banner first asks for a profile.
        TestServer.start(Home.data())
        val controller = home()
        val home = controller.get()
        // With new data, restarts the server and pauses and resumes so the screen reloads. It then
        // checks the banner title, taps the banner and returns the started intent after checking
        // which screen it opens.
        fun check(data: String?, title: String, screen: Class<*>): Intent {
            if (data != null) {
                TestServer.start(data)
                controller.pause().resume()
            }
            assertEquals(title, home.mAlertTitleTv.text.toString())
            home.mAlertContainer.performClick()
            return Home.started().also { assertEquals(screen.name, it.component!!.className) }
        }
        check(null, home.getString(R.string.no_profile_alert_title), ManageProfileActivity::class.java)
        val setup = check(Home.data(Home.profile("p1", "Lin")), home.getString(R.string.no_hub_alert_title), SetupActivity::class.java)
        // A profile without a hub opens setup in its NO_SETUP state; -1 would mean the extra is
        // absent.
        assertEquals(SetupStatus.NO_SETUP.ordinal, setup.getIntExtra("setup_status", -1))
        val hub = Home.device("HUB-1", "HUB")
        check(Home.data(Home.profile("p1", "Lin"), "$hub,${Home.device("TAG-0001", profile = "p1")},${Home.device("TAG-0009")}"),
            home.getString(R.string.sensor_no_profile_alert_title), SetUpTagActivity::class.java)
        // TAG-0009 belongs to no profile, and the banner names it as "0009".
        assertEquals(home.getString(R.string.sensor_no_profile_alert_content, "0009"), home.mAlertContentTv.text.toString())
        // the profile without a tracker has no name: the banner says "none"
        check(Home.data("${Home.profile("p1", "Lin")},${Home.profile("p2", "")}", "$hub,${Home.device("TAG-0001", profile = "p1")}"),
            home.getString(R.string.profile_no_sensor_alert_title, home.getString(R.string.none)), SetUpTagActivity::class.java)

        // Hub present, each profile tracked, no free tracker: the banner hides again.
        TestServer.start(Home.data(Home.profile("p1", "Lin"), "$hub,${Home.device("TAG-0001", profile = "p1")}"))
        controller.pause().resume()
        assertEquals(View.GONE, home.mAlertContainer.visibility)
    }

    @Test
    fun shareButtonShowsUntilADentistIsLinked() {
        // Dentist d1 exists but is not linked to the user, so sharing is offered and leads to
        // ManageDentistActivity.
        TestServer.start(Home.data(more = ""","providers":[{"providerid":"d1","providername":"Wei"}]"""))
        val controller = home()
        val home = controller.get()
        assertEquals(View.VISIBLE, home.mShareBtn.visibility)
        home.mShareBtn.performClick()
        assertEquals(ManageDentistActivity::class.java.name, Home.started().component!!.className)

        // Links d1 through the REST service directly, then reloads by pause and resume. The button
        // becomes INVISIBLE, keeping its space.
        HardwareRestServiceImpl().bindProviderUser("d1", "Wei", null, null).blockingFirst()
        controller.pause().resume()
        assertEquals(View.INVISIBLE, home.mShareBtn.visibility)
    }

    @Test
    fun draggedRowKeepsItsPlaceAndOpensItsProfile() {
        TestServer.start(Home.data(listOf("A", "B", "C").joinToString { Home.profile(it, it) },
            "${Home.device("HUB-1", "HUB")}," + listOf("A", "B", "C").joinToString { Home.device("TAG-000$it", profile = it) }))
        val home = home().get()
        assertEquals(listOf("A", "B", "C"), names(home))

        // the drag moves the first row onto the second
        val rv = home.mProfileRv
        // ItemTouchHelper adds itself as the list's first item decoration, which is how the test
        // reaches it. Its callback is private, so reflection reads mCallback in order to call
        // onMove from row 0 onto row 1.
        val helper = rv.getItemDecorationAt(0) as ItemTouchHelper
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper)
        (drag as ItemTouchHelper.Callback).onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(1)!!)
        assertEquals(listOf("B", "A", "C"), names(home))
        Home.rows(rv)[1].performClick()
        assertEquals("A", Home.started().getParcelableExtra<ProfileData>("profile_data")!!.profileId)

        // A newly built HomeActivity keeps B, A, C, so the dragged order outlasts the screen that
        // made it.
        assertEquals(listOf("B", "A", "C"), names(home().get()))
    }

    @Test
    fun newerUpdateDownloadsAndAsksToInstallAndAnOlderOneShowsNothing() {
        // A temporary 30000-byte file that the server offers as the update's file; its length is
        // checked after the download.
        val apk = File.createTempFile("update", ".apk").apply { writeBytes(ByteArray(30000) { it.toByte() }) }
        fun update(version: Int) = Home.data(more = ""","update":{"versionCode":$version,"file":"${apk.absolutePath}"}""")
        // The update is one version above the app's. With the last check 25 hours back and install
        // requests allowed, building the screen opens the update dialog.
        TestServer.start(update(BuildConfig.VERSION_CODE + 1))
        SharedPreferencesHelper.updateTimeStamp = System.currentTimeMillis() - 25 * 3600 * 1000L
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val controller = home()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)

        // IO work waits on a TestScheduler, so the download dialog is seen open before
        // triggerActions runs the download.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        val downloading = ShadowDialog.getLatestDialog()
        assertTrue(downloading !== dialog && downloading.isShowing)
        // When the download ends, its dialog closes and an APK view intent is started. The file is
        // saved in the app's Download folder as brush-<version>.apk with all 30000 bytes.
        io.triggerActions()
        assertFalse(downloading.isShowing)
        val install = Home.started()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(30000L, File(controller.get().getExternalFilesDir("Download"), "brush-${BuildConfig.VERSION_CODE + 1}.apk").length())

        // checked a moment ago: no new check; a day later an equal version shows nothing
        Screens.runRxAtOnce()
        // Counts update dialogs shown so far. Neither a resume right after the check nor one a day
        // later offering the app's own version may add another.
        val shown = ShadowDialog.getShownDialogs().count { it is MaterialDialog }
        controller.pause().resume()
        TestServer.start(update(BuildConfig.VERSION_CODE))
        SharedPreferencesHelper.updateTimeStamp = System.currentTimeMillis() - 25 * 3600 * 1000L
        controller.pause().resume()
        assertEquals(shown, ShadowDialog.getShownDialogs().count { it is MaterialDialog })
    }

    @Test
    fun aStreamErrorNobodyTakesReachesTheThreadsHandler() {
        // The thread's handler is swapped for one that collects errors and is restored in finally,
        // so later tests keep the old one.
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        val caught = mutableListOf<Throwable>()
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> caught += e }
        try {
            // A subscribe with only onNext has no error callback, so RxJava wraps the error in
            // OnErrorNotImplementedException and passes it to RxJavaPlugins.onError. The test
            // expects that wrapper at the thread's handler, with the original as its cause.
            io.reactivex.Observable.error<Int>(IllegalStateException("bug")).subscribe { }
        } finally {
            thread.uncaughtExceptionHandler = before
        }
        assertEquals("bug", caught.single().cause!!.message)
    }

    @Test
    fun pushTurnsTheBellRedAndReloadsTheList() {
        TestServer.start(Home.data(Home.profile("p1", "Lin")))
        val home = home().get()
        assertEquals(listOf("Lin"), names(home))

        // New data adds p2 before the push. The push event on RxBus both turns the bell red and
        // makes the list load again, now with two names.
        TestServer.start(Home.data("${Home.profile("p1", "Lin")},${Home.profile("p2", "Bo")}"))
        RxBus.instance.postRxEvent(PushType.PUSH_DEFAULT)
        assertEquals(R.drawable.icon_alert_red, Home.icon(home.mNotificationIv))
        assertEquals(listOf("Lin", "Bo"), names(home))
    }
}
