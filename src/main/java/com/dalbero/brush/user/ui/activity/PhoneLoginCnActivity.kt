/*
 * Phone-number login screen: the user types an 11-digit number, the text watcher spaces it as "xxx
 * xxxx xxxx", and auth strips the spaces and sends the digits with an "86-" prefix through
 * UserRepository. On a successful response it opens PhoneVerifyCnActivity with the digits and
 * closes itself; otherwise it shows an error dialog. mNextBtn and mVerifiedIv are both tied to
 * isValidPhone. A global layout listener hides mSpace while the soft keyboard covers the window;
 * it is added in onCreate and removed in onDestroy.
 */
package com.dalbero.brush.user.ui.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.dalbero.brush.base.ext.enable
import com.dalbero.brush.base.ext.onSubmit
import com.dalbero.brush.base.ext.visible
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.widgets.DefaultTextWatcher
import com.dalbero.brush.user.R
import com.dalbero.brush.user.common.UserConstant
import com.dalbero.brush.user.service.UserRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_phone_login_cn.*
import org.jetbrains.anko.startActivity
import timber.log.Timber

class PhoneLoginCnActivity:
    BaseActivity() {

    /**
     * Digits only, without the display spaces; set in auth and passed to the verify screen.
     */
    private var mPhoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login_cn)
        initView()
        registerKeyboardListener()
    }

    private fun initView() {
        mNextBtn.enable(mPhoneEt){isValidPhone()}
        mVerifiedIv.visible(mPhoneEt){isValidPhone()}

        mNextBtn.setOnClickListener {
            auth()
        }

        // Keyboard submit applies the same 11-digit check before calling auth.
        mPhoneEt.onSubmit{
            if (isValidPhone()) {
                auth()
            }
        }
        setFocus()
        setTextWatcher()
    }

    // Formats the input as "xxx xxxx xxxx", inserting or removing the separating spaces
    private fun setTextWatcher() {
        mPhoneEt.addTextChangedListener(object : DefaultTextWatcher(){
            // Example: typing "1381" gives length 4 with no space at index 3, so it becomes "138
            // 1"; deleting back to "138 " hits the same branch and trims it to "138". setText
            // fires this callback again, but the new length (5 or 3) matches neither case, so it
            // does not recurse.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var contents: String = s.toString()
                val length = contents.length
                when(length) {
                    4 -> {
                        // At length 4, substring(3) is only the last character.
                        if(contents.substring(3) == " ") {
                            contents = contents.substring(0, 3)
                            mPhoneEt.setText(contents)
                            // setText moves the cursor, so it is put back at the end.
                            mPhoneEt.setSelection(contents.length)
                        } else {
                            contents = contents.substring(0, 3) + " " + contents.substring(3)
                            mPhoneEt.setText(contents)
                            mPhoneEt.setSelection(contents.length)
                        }
                    }
                    // Same rule for the second gap: "138 12345" becomes "138 1234 5".
                    9 -> {
                        if(contents.substring(8) == " ") {
                            contents = contents.substring(0, 8)
                            mPhoneEt.setText(contents)
                            mPhoneEt.setSelection(contents.length)
                        } else {
                            contents = contents.substring(0, 8) + " " + contents.substring(8)
                            mPhoneEt.setText(contents)
                            mPhoneEt.setSelection(contents.length)
                        }
                    }
                }
            }
        })
    }


    private fun setFocus() {
        mPhoneEt.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        // Keeps the keyboard open for the focused field when the window appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }


    @SuppressLint("CheckResult")
    private fun auth() {
        // Example: "138 1234 5678" becomes "13812345678".
        mPhoneNumber = mPhoneEt.text.toString().trim().replace(" ", "")
        mLoadingDialog.showLoading()
        // Network work runs on the io scheduler, and the callbacks run on the main thread so they
        // can update views and start activities.
        UserRepository.instance.authUser("86-$mPhoneNumber")
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                mLoadingDialog.hideLoading()
                // A non-successful HTTP response arrives here rather than in the error callback.
                when (it.isSuccessful) {
                    true -> {
                        Timber.d("auth success")
                        startActivity<PhoneVerifyCnActivity>(UserConstant.INTENT_USER_EXTRA_PHONE to mPhoneNumber)
                        // Finishing removes this screen so Back does not return to it.
                        finish()
                    }
                    false -> {
                        Timber.d("auth fail, ${it.errorBody()?.string()}")
                        showErrorDialog(message = getString(R.string.login_fail_dialog_message))
                    }
                }
            }, {
                // Called for thrown errors, such as a failed connection.
                mLoadingDialog.hideLoading()
                showErrorDialog(message = getString(R.string.login_fail_dialog_message))
            }, {
                mLoadingDialog.hideLoading()
            })
    }

    private fun isValidPhone(): Boolean {
        if (mPhoneEt.text.isNullOrEmpty()) {
            return false
        }
        val phone = mPhoneEt.text.toString().trim().replace(" ", "")
        // Spaces are ignored, so the formatted 13-character text counts as 11.
        return phone.length == 11
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterKeyboardListener()
    }

    /**
     * Kept so the same instance can be passed to removeOnGlobalLayoutListener.
     */
    private var mKeyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private fun registerKeyboardListener() {
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        mKeyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Rechecked on every layout pass, which happens when the keyboard opens or closes.
            when (isKeyboardShown(rootView)) {
                true -> {
                    mSpace.visibility = View.GONE
                }
                false -> {
                    mSpace.visibility = View.VISIBLE
                }
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(mKeyboardListener)
    }

    private fun unRegisterKeyboardListener() {
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(mKeyboardListener)
    }

    private fun isKeyboardShown(rootView: View): Boolean {
        // The threshold is 100 dp, scaled to pixels below: at density 3.0 the gap must exceed 300
        // px.
        val softKeyboardHeight = 100
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        // Height of the root view that lies below the visible frame, i.e. the part the keyboard
        // covers.
        val heightDiff = rootView.bottom - r.bottom
        return heightDiff > softKeyboardHeight * dm.density

    }
}
