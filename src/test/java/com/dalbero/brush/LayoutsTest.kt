/*
 * Under Robolectric, inflates every file in src/main/res/layout, in name order, into a FrameLayout
 * themed AppTheme_White. Each failure is collected as "name: exception", so one run lists them
 * all. The test passes only when no layout failed. A file without a matching R.layout field makes
 * getField throw, which stops the test.
 */
package com.dalbero.brush

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    @Test
    fun everyLayoutOfTheAppInflatesWithItsTheme() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_White)
        val failed = File("src/main/res/layout").list()!!.sorted().mapNotNull { file ->
            val name = file.removeSuffix(".xml")
            val id = R.layout::class.java.getField(name).getInt(null)
            try {
                LayoutInflater.from(context).inflate(id, FrameLayout(context), true)
                null
            } catch (e: Exception) {
                "$name: $e"
            }
        }
        assertEquals(emptyList<String>(), failed)
    }
}
