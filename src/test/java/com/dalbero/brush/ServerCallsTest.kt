/*
 * Checks the app's own user and sync calls against the test server that TestServer starts, with no
 * screen involved. Before each test, setUp points the shared context at the Robolectric
 * application, empties the cache and restarts the server, so no test sees data from an earlier
 * one. Sign-in reads the one-time code the server prints to standard output. Sync is checked
 * through what it leaves in GlobalCache. A bad token is checked through the error code that
 * BaseSubscriber hands to a BaseView.
 */
package com.dalbero.brush

import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.provider.cache.GlobalCache
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.service.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The app's own calls against the server's stand-in, pointed at by brush.server.url. */
@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {

    @Before
    fun setUp() {
        BaseApplication.context = RuntimeEnvironment.getApplication()
        // Without this, cache lists filled by an earlier test's sync could satisfy the assertions
        // in syncAllFillsTheCacheWithTheUsersData.
        GlobalCache.clearLocalCache()
        TestServer.start()
    }

    @Test
    fun signInTakesThePrintedCodeAndRefusesAWrongOne() {
        val phone = "86-13912345678"
        val printed = ByteArrayOutputStream()
        val out = System.out
        // The true flag makes the stream flush on each println, so the code the server prints
        // while authUser runs is in printed when the regex reads it.
        System.setOut(PrintStream(printed, true))
        try {
            assertTrue(UserRepository.instance.authUser(phone).blockingFirst().isSuccessful)
        } finally {
            // Restoring in finally keeps a failed call from leaving standard output redirected for
            // later tests.
            System.setOut(out)
        }
        // This takes the six digits printed after "code for 86-13912345678: ". The !! fails the
        // test if the server printed no code for this phone.
        val code = Regex("code for $phone: (\\d{6})").find(printed.toString())!!.groupValues[1]
        // This guarantees a code that differs from the real one, whatever digits were printed.
        val wrong = if (code == "000000") "111111" else "000000"

        assertFalse(UserRepository.instance.verifyCode(phone, wrong).blockingFirst().isSuccessful)
        // The real code still works after the wrong one was refused, so a wrong attempt does not
        // use the code up.
        val confirmed = UserRepository.instance.verifyCode(phone, code).blockingFirst()
        assertTrue(confirmed.isSuccessful)
        assertTrue(confirmed.body()!!.isNotEmpty())
    }

    @Test
    fun syncAllFillsTheCacheWithTheUsersData() {
        SharedPreferencesHelper.userId = "86-13800000000"
        SharedPreferencesHelper.userIdToken = "sample-token"

        // blockingFirst waits for the first emission, so every cache list below is filled before
        // it is read.
        assertTrue(HardwareRestServiceImpl().syncAll().blockingFirst())

        assertEquals(listOf("Lin"), GlobalCache.getCacheProfileList()!!.map { it.firstName })
        assertEquals(listOf("HUB-0001"), GlobalCache.getCacheHubList()!!.map { it.id })
        assertEquals(listOf("TAG-0001"), GlobalCache.getCacheSensorList()!!.map { it.id })
        assertEquals(1, GlobalCache.getCacheSessionList()!!.size)
    }

    @Test
    fun anUnknownTokenEndsWithStatus499() {
        SharedPreferencesHelper.userId = "86-13800000000"
        SharedPreferencesHelper.userIdToken = "no-such-token"
        val codes = mutableListOf<Int>()
        val view = object : BaseView {
            override fun showLoading() {}
            override fun hideLoading() {}
            override fun onError(message: String?, errorCode: Int, e: Throwable?) {
                codes += errorCode
            }
            override fun onDataIsNull() {}
        }

        // There is no blocking here. codes is read on the next line, so onError must already have
        // reached the view when subscribe returns.
        HardwareRestServiceImpl().syncAll().subscribe(object : BaseSubscriber<Boolean>(view) {})

        // Exactly one error comes through, and it carries code 499.
        assertEquals(listOf(499), codes)
    }
}
