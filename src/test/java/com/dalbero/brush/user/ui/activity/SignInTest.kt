/*
 * Signs in by phone against a TestServer, going from MainActivity through the intro and phone
 * login screens to the code check. It tries a wrong code first, then the code the server issued. A
 * wrong code must show a dialog, start no screen and leave the stored user id empty. The right
 * code stores "86-" plus the number and opens home. A second launch of MainActivity then goes
 * straight home, and the account screen shows the number.
 */
package com.dalbero.brush.user.ui.activity

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalbero.brush.R
import com.dalbero.brush.Screens
import com.dalbero.brush.Screens.next
import com.dalbero.brush.TestServer
import com.dalbero.brush.app.ui.activity.HomeActivity
import com.dalbero.brush.app.ui.activity.IntroActivity
import com.dalbero.brush.app.ui.activity.MainActivity
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val server = TestServer.start()

    @Before
    fun setUp() {
        Screens.runRxAtOnce()
        // ARouter keeps the application of the first test that started it, and each test has its own
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    @Test
    fun signInByPhoneEndsOnHomeAndAWrongCodeStays() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val login = next<IntroActivity>().run {
            findViewById<Button>(R.id.mLogInBtn).performClick()
            next<PhoneLoginCnActivity>()
        }
        val phoneEt = login.findViewById<EditText>(R.id.mPhoneEt)
        val nextBtn = login.findViewById<Button>(R.id.mNextBtn)
        "1391234".forEach { phoneEt.append(it.toString()) }
        assertFalse(nextBtn.isEnabled)

        "5678".forEach { phoneEt.append(it.toString()) }
        // The eleven digits come back grouped 3-4-4 with spaces.
        assertEquals("139 1234 5678", phoneEt.text.toString())
        nextBtn.performClick()
        // The server keys issued codes by country code and number, in the same "86-13912345678"
        // form later stored as the user id.
        val code = server.codeFor("86-13912345678")!!

        val verify = next<PhoneVerifyCnActivity>()
        val codeEt = verify.findViewById<EditText>(R.id.mCodeEt)
        // Picks a code certain to differ from the issued one: "111111" if the real code is
        // "000000", otherwise "000000".
        codeEt.setText(if (code == "000000") "111111" else "000000")
        verify.findViewById<Button>(R.id.mNextBtn).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        assertEquals("", SharedPreferencesHelper.userId)

        codeEt.setText(code)
        verify.findViewById<Button>(R.id.mNextBtn).performClick()
        assertEquals("86-13912345678", SharedPreferencesHelper.userId)
        next<HomeActivity>()

        // signed in, the app starts on the home screen; the account screen shows the phone number
        Robolectric.buildActivity(MainActivity::class.java).setup()
        next<HomeActivity>()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // Keeping only digits makes the check ignore any spaces or separators the account screen
        // adds to the number.
        assertTrue(account.findViewById<TextView>(R.id.mEmailTv).text.filter { it.isDigit() }.contains("13912345678"))
    }
}
