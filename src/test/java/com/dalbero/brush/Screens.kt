package com.dalbero.brush

import android.app.Activity
import androidx.core.content.FileProvider
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers that drive the app's screens as a user would. */
object Screens {

    /** The app's background and main-thread work runs at once, on the test's thread. */
    fun runRxAtOnce() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    /** FileProvider keeps the folders of the first test that used it, and each test has folders of its own. */
    fun forgetFileProviderFolders() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Opens the screen that the app started last, checking that it is a T. */
    inline fun <reified T : Activity> next(): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }
}
