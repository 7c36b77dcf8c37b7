/*
 * Runs the screen where the user enters the six-character SMS code sent to a +86 phone number.
 * onCreate loads the layout, wires the views in initView and adds a keyboard layout listener.
 * verifyCode sends "86-" plus the number and the code through UserRepository. On success it saves
 * the id and token, reports the login to analytics, closes earlier screens and routes to home.
 * resendCode asks for a new code, and onDestroy removes the keyboard listener.
 */
package com.dalbero.brush.user.ui.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import cn.jiguang.analytics.android.api.Account
import cn.jiguang.analytics.android.api.AccountCallback
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import cn.jiguang.analytics.android.api.LoginEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbero.brush.base.common.AppManager
import com.dalbero.brush.base.ext.enable
import com.dalbero.brush.base.ext.onSubmit
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ext.visible
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.R
import com.dalbero.brush.user.common.UserConstant
import com.dalbero.brush.user.service.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PhoneVerifyCnActivity : BaseActivity() {

    /**
     * Holds the digits without a country code, read from the launching intent. Each request joins
     * them as "86-" plus the digits.
     */
    private var mPhoneNumber: String = ""
    private var mCode: String= ""
    /**
     * Kept so that unRegisterKeyboardListener removes the same instance that was added.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_verify_cn)
        initView()
        // Runs after setContentView so that the listener's findViewById calls resolve against the
        // loaded layout.
        registerKeyboardListener()
    }

    private fun initView() {
        mPhoneNumber = intent.getStringExtra(UserConstant.INTENT_USER_EXTRA_PHONE)
        findViewById<TextView>(R.id.mPhoneTv).text = "验证码已发至 +86$mPhoneNumber"

        // The Next button and the check icon are both bound to the code field, with isValidCode as
        // their condition.
        findViewById<Button>(R.id.mNextBtn).enable(findViewById<EditText>(R.id.mCodeEt)) { isValidCode() }
        findViewById<ImageView>(R.id.mVerifiedIv).visible(findViewById<EditText>(R.id.mCodeEt)) { isValidCode() }
        findViewById<TextView>(R.id.mHintTv).setThrottledOnClickListener { resendCode() }

        findViewById<Button>(R.id.mNextBtn).setOnClickListener { verifyCode() }

        // Unlike the Next button's click, the keyboard submit action runs verifyCode only after
        // isValidCode passes.
        findViewById<EditText>(R.id.mCodeEt).onSubmit {
            if (isValidCode()) {
                verifyCode()
            }
        }

        setFocus()
    }

    /**
     * Returns true only when the trimmed text is exactly 6 characters, so " 123456 " passes and
     * "12345" fails. Characters are not checked for being digits.
     */
    private fun isValidCode(): Boolean {
        return with(findViewById<EditText>(R.id.mCodeEt)) {
            text != null
                    && text.isNotEmpty()
                    && text.toString().trim().length == 6
        }
    }

    private fun setFocus() {
        findViewById<EditText>(R.id.mCodeEt).isFocusable = true
        findViewById<EditText>(R.id.mCodeEt).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.mCodeEt).requestFocus()
        // Asks for the soft keyboard to be shown, so the focused code field can be typed into at
        // once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    @SuppressLint("CheckResult")
    private fun resendCode() {
        // The loading dialog is shown here, and each of the success, error and complete callbacks
        // hides it again.
        mLoadingDialog.showLoading()
        UserRepository.instance
            .authUser("86-$mPhoneNumber")
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mLoadingDialog.hideLoading()
                // A non-2xx Retrofit response still arrives here with isSuccessful false. Only
                // transport or parsing errors reach the error callback.
                if (it.isSuccessful) {
                    Timber.d("auth success")
                    Toast.makeText(this, "验证码重发成功.", Toast.LENGTH_SHORT).show()
                } else {
                    Timber.d("auth fail, ${it.errorBody()?.string()}")
                    Toast.makeText(this, "验证码重发失败.", Toast.LENGTH_SHORT).show()
                }
            }, {
                mLoadingDialog.hideLoading()
                Toast.makeText(this, "验证码重发失败.", Toast.LENGTH_SHORT).show()
            }, {
                mLoadingDialog.hideLoading()
            })
    }

    @SuppressLint("CheckResult")
    private fun verifyCode() {
        // Trimmed in the same way that isValidCode measured it, so the code sent matches the one
        // that was validated.
        mCode = findViewById<EditText>(R.id.mCodeEt).text.toString().trim()

        mLoadingDialog.showLoading()
        UserRepository.instance
            .verifyCode("86-$mPhoneNumber", mCode)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mLoadingDialog.hideLoading()
                if (it.isSuccessful) {
                    Timber.d("verifyCode success")

                    // Stored in the same "86-" form that was sent to the server. identifyUser
                    // reads it back from preferences, so these lines must run first.
                    SharedPreferencesHelper.userId = "86-$mPhoneNumber"
                    SharedPreferencesHelper.userIdToken = it.body()!!

                    identifyUser()

                    // Earlier activities are finished before the home route is opened.
                    AppManager.instance.finishAllActivity()
                    ARouter.getInstance().build("/app/HomeActivity").navigation()
                } else {
                    Timber.d("verifyCode fail, ${it.errorBody()?.string()}")
                    // Both the non-2xx path and the error callback show the same dialog message.
                    showErrorDialog(message = getString(R.string.verify_fail_dialog_message))
                }
            }, {
                mLoadingDialog.hideLoading()
                showErrorDialog(message = getString(R.string.verify_fail_dialog_message))
            }, {
                mLoadingDialog.hideLoading()
            })
    }

    private fun identifyUser() {
        // Records a successful "Phone" login event. Then, when a user id is stored, it links the
        // analytics account to that id. The callback's code and message are only logged.
        val loginEvent = LoginEvent("Phone", true)
        JAnalyticsInterface.onEvent(this, loginEvent)
        if (SharedPreferencesHelper.userId.isNotEmpty()) {
            val account = Account(SharedPreferencesHelper.userId)
            JAnalyticsInterface.identifyAccount(this, account, object : AccountCallback {
                override fun callback(code: Int, msg: String?) {
                    Timber.d("code = $code msg =$msg")
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the global layout listener when the activity is destroyed.
        unRegisterKeyboardListener()
    }

    private fun registerKeyboardListener() {
        val content = this.window.decorView.findViewById<View>(android.R.id.content)
        // Runs on every layout pass of the content view, hiding mSpace while the keyboard is open
        // and showing it again otherwise.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            if (isKeyboardShown(content)) {
                findViewById<Space>(R.id.mSpace).visibility = View.GONE
            } else {
                findViewById<Space>(R.id.mSpace).visibility = View.VISIBLE
            }
        }
        keyboardListener = listener
        content.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    private fun unRegisterKeyboardListener() {
        val content = this.window.decorView.findViewById<View>(android.R.id.content)
        keyboardListener?.let { content.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        keyboardListener = null
    }

    // The keyboard counts as shown when the visible frame is more than 100dp above the root view's bottom.
    private fun isKeyboardShown(rootView: View): Boolean {
        val softKeyboardHeight = 100
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        // Example: with a density of 3.0 the threshold is 300px. A root bottom of 2000 and a
        // visible bottom of 1200 give 800, which counts as shown.
        val heightDiff = rootView.bottom - r.bottom
        return heightDiff > softKeyboardHeight * dm.density
    }

}
