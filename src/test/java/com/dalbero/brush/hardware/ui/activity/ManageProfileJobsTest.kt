/*
 * Drives the profile screens, starting at ManageProfileActivity, against a TestServer seeded with
 * DATA, and checks both what the screens show and what GlobalCache holds afterwards. setUp syncs
 * everything once before any screen opens, so the cache starts filled with user u1's data. Bottom
 * sheets are found as the last fragment, wheel pickers are driven by synthetic touches, and photo
 * choices go through the dialog list from choosePhoto. Uploaded photos are checked by fetching
 * their URL from the server and reading the JPEG start bytes.
 */
package com.dalbero.brush.hardware.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.Sex
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.stubserver.StubServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.joda.time.LocalDate
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.net.URL

/** Managing profiles from the app's screens: list, add, detail with edit and delete, alert settings. */
@RunWith(RobolectricTestRunner::class)
class ManageProfileJobsTest {

    /**
     * Kept so assertJpegAt can check that photo URLs point at this server.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        Screens.runRxAtOnce()
        // Runs computation-scheduler work on the calling thread; tearDown removes the handler so
        // it does not carry into other tests.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        // Camera and storage are granted up front, so the photo actions go ahead without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server = TestServer.start(DATA)
        // u1 with token t1 owns p1 and p2 in DATA; p3 belongs to u2 and must not appear.
        SharedPreferencesHelper.userId = "u1"
        SharedPreferencesHelper.userIdToken = "t1"
        // Blocks until the first sync result arrives, so the cache is filled before the first
        // screen reads it.
        HardwareRestServiceImpl().syncAll().blockingFirst()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.setComputationSchedulerHandler(null)
    }

    @Test
    fun profileListShowsTheUsersProfilesAndARowOpensItsDetail() {
        val list = openList()
        // Only u1's profiles appear, in DATA's order; Zed is left out.
        assertEquals(listOf("Lin", "Bo"), rowNames(list))

        list.findViewById<RecyclerView>(R.id.mProfileRv).getChildAt(1).performClick()
        val detail = next<ProfileDetailActivity>()
        assertEquals("Bo", detail.findViewById<TextView>(R.id.mProfileNameTv).text.toString())
    }

    @Test
    fun addProfileWithPickedChoicesAndACameraPhotoShowsItInTheList() {
        val list = openList()
        // a profile without a name is refused and nothing is sent
        openSheet(list, R.id.mAddProfileContainer).findViewById<View>(R.id.mSaveBtnTv).performClick()
        idle()
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(list.getString(R.string.error_generic_title)))
        assertEquals(listOf("Lin", "Bo"), rowNames(list))

        Thread.sleep(320) // the add button ignores a second click within 300 ms
        val sheet = openSheet(list, R.id.mAddProfileContainer)
        sheet.findViewById<EditText>(R.id.mNameEt).setText("Mia")
        // Gender moved one step gives FEMALE, brush one step gives ELECTRIC, and hand with 0 steps
        // confirms the item already shown, which comes out as left-handed.
        pick(sheet, R.id.mGenderChooseContainer, 1)
        pick(sheet, R.id.mBrushChooseContainer, 1)
        pick(sheet, R.id.mHandChooseContainer, 0)
        sheet.findViewById<View>(R.id.mAgeChooseContainer).performClick()
        val date = (ShadowDialog.getLatestDialog() as MaterialDialog)
        // The date dialog's first wheel is the year; tapping 9 items above the current one gives
        // this year minus 9, as checked below.
        tap((date.getCustomView().findViewById<ViewGroup>(R.id.mDatePicker)).getChildAt(0) as WheelPicker, -9)
        date.getActionButton(WhichButton.POSITIVE).performClick()
        choosePhoto(sheet, 1)
        val capture = shadowOf(list).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera result carries its bitmap in the "data" extra.
        shadowOf(list).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", photo()))
        sheet.findViewById<View>(R.id.mSaveBtnTv).performClick()
        idle()

        assertEquals(listOf("Lin", "Bo", "Mia"), rowNames(list))
        val mia = cached("Mia")
        // The saved choices are checked in GlobalCache rather than on screen.
        assertEquals(listOf(Sex.FEMALE, ToothBrushType.ELECTRIC, true, LocalDate.now().year - 9),
            listOf(mia.sex, mia.toothBrushType, mia.leftHanded, mia.year))
        assertJpegAt(mia.profileImageUrl)
    }

    @Test
    fun profileDetailShowsTrackersEditsWithAGalleryPhotoAndDeletes() {
        val list = openList()
        list.findViewById<RecyclerView>(R.id.mProfileRv).getChildAt(0).performClick()
        val detail = next<ProfileDetailActivity>()
        // Lin has no sex in DATA, so gender shows "Unknown". lefthand false shows as Right-handed,
        // "manual" as Manual, and 2015-06-01 as "Jun 01, 2015".
        assertEquals(listOf("Unknown", "Right-handed", "Manual", "Jun 01, 2015"),
            listOf(R.id.mGenderTv, R.id.mHandednessTv, R.id.mBrushTv, R.id.mAgeTv).map { detail.findViewById<TextView>(it).text.toString() })
        val trackers = detail.findViewById<RecyclerView>(R.id.mTagRv)
        // Tracker names use the last four characters of the device id: TAG-0001 becomes Tracker
        // 0001.
        assertEquals("Tracker 0001", trackers.getChildAt(0).findViewById<TextView>(R.id.mSensorNameTv).text.toString())
        trackers.getChildAt(0).performClick()
        assertEquals(TrackerDetailActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)

        // the sheet comes filled in; gender is left at its default "/" and so is not written
        val sheet = openSheet(detail, R.id.mEditProfileTv)
        assertEquals(listOf("Lin", "/", "Manual"), listOf(R.id.mManageProfileNameTv, R.id.mGenderChooseTv, R.id.mBrushChooseTv)
            .map { sheet.findViewById<TextView>(it).text.toString() })
        sheet.findViewById<View>(R.id.mManageProfileNameTv).performClick()
        val input = ShadowDialog.getLatestDialog() as MaterialDialog
        input.getInputField().setText("Lina")
        input.getActionButton(WhichButton.POSITIVE).performClick()
        // A JPEG copy of the test bitmap is served for the picked content URI, so the gallery
        // result can be read through the content resolver.
        val jpeg = ByteArrayOutputStream().also { photo().compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val picked = Uri.parse("content://photos/1")
        shadowOf(detail.contentResolver).registerInputStreamSupplier(picked) { jpeg.inputStream() }
        choosePhoto(sheet, 0)
        val gallery = shadowOf(detail).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        sheet.findViewById<View>(R.id.mSaveBtnTv).performClick()
        idle()

        assertEquals("Lina", detail.findViewById<TextView>(R.id.mProfileNameTv).text.toString())
        assertEquals("Unknown", detail.findViewById<TextView>(R.id.mGenderTv).text.toString())
        assertJpegAt(cached("Lina").profileImageUrl)

        // Deleting asks for confirmation; after it the detail screen finishes and the cache keeps
        // only Bo.
        detail.findViewById<View>(R.id.mRightTv).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertTrue(detail.isFinishing)
        assertEquals(listOf("Bo"), GlobalCache.getCacheProfileList()!!.map { it.firstName })
    }

    @Test
    fun alertSettingsToggleAndSetHoursAndBackSavesThem() {
        val list = openList()
        list.findViewById<RecyclerView>(R.id.mProfileRv).getChildAt(0).performClick()
        next<ProfileDetailActivity>().findViewById<View>(R.id.mAlertContainer).performClick()
        val alerts = next<ProfileNotificationActivity>()
        // amhr 7 and pmhr 8 are shown as 7:00 AM and 8:00 PM.
        assertEquals(listOf("7:00 AM", "8:00 PM"), listOf(R.id.mAmTv, R.id.mPmTv).map { alerts.findViewById<TextView>(it).text.toString() })

        alerts.findViewById<View>(R.id.mEmailContainer).performClick()
        alerts.findViewById<View>(R.id.mConsumptionContainer).performClick()
        // Deleting the AM alarm swaps its row for the add-alarm container.
        openSheet(alerts, R.id.mAmContainer).findViewById<View>(R.id.mDeleteAlarmTv).performClick()
        idle()
        assertEquals(View.VISIBLE, alerts.findViewById<View>(R.id.mAddAmAlarmContainer).visibility)
        val pm = openSheet(alerts, R.id.mPmContainer)
        // One step up the hour wheel moves 8 to 9.
        tap(pm.findViewById(R.id.mHourPicker), 1)
        pm.findViewById<View>(R.id.mSaveBtnTv).performClick()
        idle()
        assertEquals("9:00 PM", alerts.findViewById<TextView>(R.id.mPmTv).text.toString())

        // Going back saves the settings, which the cache check below confirms.
        alerts.onBackPressed()
        idle()
        assertTrue(alerts.isFinishing)
        val lin = cached("Lin")
        // Email and consumption were off and are now on; notification and idle stay on from DATA.
        // The deleted AM hour is stored as -1 and the PM hour as 9.
        assertEquals(listOf(true, true, true, true, -1, 9),
            listOf(lin.isTurnOnNotification, lin.isTurnOnEmail, lin.isTurnOnConsumption, lin.isTurnOnIdle, lin.amNotification, lin.pmNotification))

        // idle alerts without any alarm hour are shown off
        list.findViewById<RecyclerView>(R.id.mProfileRv).getChildAt(1).performClick()
        next<ProfileDetailActivity>().findViewById<View>(R.id.mAlertContainer).performClick()
        val bo = next<ProfileNotificationActivity>()
        // Bo has no amhr or pmhr, so the idle row shows while the add-AM container and timer info
        // are hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.mIdleContainer, R.id.mAddAmAlarmContainer, R.id.mSetTimerInfoTv)
            .map { bo.findViewById<View>(it).visibility })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openList() = Robolectric.buildActivity(ManageProfileActivity::class.java).setup().get()

    private fun rowNames(list: Activity): List<String> {
        idle()
        val rv = list.findViewById<RecyclerView>(R.id.mProfileRv)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.mProfileNameTv).text.toString() }
    }

    private fun cached(name: String): ProfileData = GlobalCache.getCacheProfileList()!!.single { it.firstName == name }

    /** Clicks the view that opens a bottom sheet and returns the sheet's view. */
    private fun openSheet(activity: FragmentActivity, opener: Int): View {
        activity.findViewById<View>(opener).performClick()
        idle()
        // Assumes the sheet that just opened is the last fragment the manager holds.
        return activity.supportFragmentManager.fragments.last().requireView()
    }

    /** Opens a picker of the sheet, taps the item [steps] from the one shown and confirms. */
    private fun pick(sheet: View, container: Int, steps: Int) {
        sheet.findViewById<View>(container).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        tap(dialog.getCustomView().findViewById(R.id.mPicker), steps)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    private fun choosePhoto(sheet: View, item: Int) {
        sheet.findViewById<View>(R.id.mChangeImageIv).performClick()
        idle()
        val rv = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // Both measure specs are 0, which means UNSPECIFIED, and the layout that follows creates
        // the rows so one can be clicked.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        rv.getChildAt(item).performClick()
        idle()
    }

    private fun tap(wheel: WheelPicker, steps: Int) {
        // Treats one item as twice the text size. For example, with itemTextSize 40, steps -9
        // lands 720 px above the centre.
        val y = wheel.height / 2f + steps * wheel.itemTextSize * 2
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at the same point count as a tap.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, y, 0))
        }
    }

    private fun dialogTexts(dialog: Dialog): List<String> {
        fun walk(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Collects every TextView's text from the dialog's decor view, depth first.
        return walk(dialog.window!!.decorView)
    }

    /**
     * A small solid bitmap, used as both the camera and the gallery image.
     */
    private fun photo() = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }

    private fun assertJpegAt(url: String) {
        assertTrue(url, url.startsWith(server.baseUrl()))
        val bytes = URL(url).readBytes()
        assertFalse(bytes.isEmpty())
        // Every JPEG starts with the bytes FF D8, so this shows the server holds a JPEG.
        assertEquals(listOf(0xFF, 0xD8), bytes.take(2).map { it.toInt() and 0xFF })
    }

    private companion object {
        /**
         * Includes a second user's token and profile, so the tests show that only u1's profiles
         * are listed.
         */
        val DATA = """
        { "tokens": { "t1": "u1", "t2": "u2" },
          "profiles": [
            { "profileid": "p1", "userid": "u1", "firstname": "Lin", "birthyear": 2015, "birthmonth": 6, "birthday": 1,
              "lefthand": false, "toothbrushtype": "manual", "notification": true, "idlenotification": true,
              "emailnotification": false, "perconsumptionnotification": false, "amhr": 7, "pmhr": 8 },
            { "profileid": "p2", "userid": "u1", "firstname": "Bo", "notification": true, "idlenotification": true },
            { "profileid": "p3", "userid": "u2", "firstname": "Zed", "sex": "m" } ],
          "devices": [
            { "deviceid": "TAG-0001", "devicetype": "SENSOR", "devicename": "NORMAL", "devicedecoration": "PANDA",
              "userid": "u1", "profileid": "p1", "battery": "0BB8", "batterypercentage": 80.0,
              "createdtime": "2024-04-01T08:06:00.000Z", "lastupdatedtime": "2024-05-06T12:00:00.000Z" } ] }
        """
    }
}
