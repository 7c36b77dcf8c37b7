/*
 * Screen for linking a dentist, either by typing a 6-character code that the presenter accepts, or
 * by opening FindDentistActivity to search. Both paths end by closing this page: the code path
 * when the presenter calls onInviteDentistResult, the search path when onActivityResult sees the
 * search success code. The presenter is injected and given this activity as its view in
 * injectComponent, and the next-button click relies on that presenter.
 */
package com.dalbero.brush.hardware.ui.activity

import android.content.Intent
import android.os.Bundle
import com.dalbero.brush.base.ext.enable
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ext.visible
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.InviteDentistPresenter
import com.dalbero.brush.hardware.presenter.view.InviteDentistView
import kotlinx.android.synthetic.main.activity_add_dentist.*
import org.jetbrains.anko.startActivityForResult
import timber.log.Timber

class AddDentistActivity : BaseMvpActivity<InviteDentistPresenter>(), InviteDentistView {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_dentist)
        initView()
    }


    private fun initView() {
        // Next button is enabled and the verified icon shown only while the code is valid.
        mNextBtn.enable(mCodeEt) { isValidData() }
        mVerifiedIv.visible(mCodeEt) { isValidData() }
        mNextBtn.setThrottledOnClickListener {
            mPresenter.acceptCode(mCodeEt.text.toString().trim())
        }
        mSearchTv.setThrottledOnClickListener {
            startActivityForResult<FindDentistActivity>(HardwareConstant.INTENT_REQUEST_SEARCH_DOCTOR)
        }

    }

    // A valid code has exactly 6 characters after trimming.
    private fun isValidData(): Boolean {
        // Checks emptiness first, then counts only trimmed characters, so " 123456 " passes (6)
        // while "12345" or "1234567" fail.
        return !mCodeEt.text.isNullOrEmpty() && mCodeEt.text.trim().length == 6
    }

    /**
     * Closes the page once the invite request has returned.
     */
    override fun onInviteDentistResult(result: Boolean) {
        finish()
    }


    override fun injectComponent() {
        DaggerHardwareComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .hardwareDeviceModule(HardwareDeviceModule())
                .build()
                .inject(this)
        // Set after inject so the freshly injected presenter holds this activity as its view.
        mPresenter.mView = this
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult requestCode: $requestCode   resultCode: $resultCode")
        // Finishes only when the search screen returned the success code, the same one
        // AddNameActivity sets after sharing; a cancelled or other result leaves this page open.
        if (requestCode == HardwareConstant.INTENT_REQUEST_SEARCH_DOCTOR
                && resultCode == HardwareConstant.INTENT_RESULT_SEARCH_DOCTOR_SUCCESS) {
            Timber.d("INTENT_RESULT_SEARCH_DOCTOR_SUCCESS")
            finish()
        }
        // Passed to super for every request, including the handled one.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
