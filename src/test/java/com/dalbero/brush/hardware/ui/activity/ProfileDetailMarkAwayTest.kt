/*
 * Checks that tapping the mark-away row on a profile's detail screen opens the calendar screen
 * with the mark-away sheet listing the other profiles. The test forces Rx io work onto the calling
 * thread, resets the profile cache and rebinds ARouter to this test's application. It then opens
 * the detail for profile "p2" from the cache, follows the started calendar activity and lays out
 * the sheet's list so its rows exist.
 */
package com.dalbero.brush.hardware.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbero.brush.R
import com.dalbero.brush.Screens.next
import com.dalbero.brush.app.ui.activity.MonthRecordActivity
import com.dalbero.brush.app.ui.activity.RecordsJobsTest
import com.dalbero.brush.hardware.ui.fragment.MarkAwayBottomSheetDialogFragment
import com.dalbero.brush.provider.cache.GlobalCache
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.intentFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileDetailMarkAwayTest {

    @Test
    fun markAwayRowOpensTheProfilesCalendarWithTheMarkAwaySheet() {
        // Trampoline runs io-scheduled work at once on the calling thread, so loads finish before
        // the following lines read the cache.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.reset()
        GlobalCache.clearLocalCache()
        RecordsJobsTest.start(emptyList())
        // ARouter keeps the application of its first init (another test's, under Robolectric): this test's app
        ARouter.getInstance().destroy()
        ARouter.init(RuntimeEnvironment.getApplication())
        // Both the !! and first() throw if the cache holds no list or no profile "p2", so the test
        // fails here rather than later.
        val profile = GlobalCache.getCacheProfileList()!!.first { it.profileId == "p2" }
        val intent = RuntimeEnvironment.getApplication().intentFor<ProfileDetailActivity>("profile" to profile, "isAllowDelete" to true)
        val detail = Robolectric.buildActivity(ProfileDetailActivity::class.java, intent).setup().get()

        detail.findViewById<View>(R.id.mMarkAwayContainer).performClick()
        val calendar = next<MonthRecordActivity>()
        RecordsJobsTest.idle()
        val sheet = calendar.supportFragmentManager.findFragmentByTag("markAway") as MarkAwayBottomSheetDialogFragment
        val others = sheet.requireView().findViewById<RecyclerView>(R.id.mProfileRv)
        // A RecyclerView creates its row views only during layout. Without measure and layout,
        // childCount stays 0 and the assertion would read an empty list.
        others.measure(0, 0)
        others.layout(0, 0, 480, 800)
        assertEquals(listOf("Lin", "Mei"), (0 until others.childCount)
            .map { others.getChildAt(it).findViewById<TextView>(R.id.mOwnerNameTv).text.toString() }) // the sheet is Bo's
    }
}
