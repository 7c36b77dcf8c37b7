/*
 * Collects an invitation for a dentist and sends it through the injected presenter. The next
 * button and the two check icons are tied to the email and dentist-name fields, using the validity
 * checks below; no other field is checked. On click, the trimmed field texts and the phone number
 * reduced to digits go to inviteDentist. The presenter answers through onInviteDentistResult,
 * which shows a toast and closes the screen. injectComponent builds the Dagger graph and gives the
 * presenter its view reference.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import com.dalbero.brush.base.ext.enable
import com.dalbero.brush.base.ext.filterDigits
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ext.visible
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.widgets.PhoneFormatTextWatcher
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.InviteDentistPresenter
import com.dalbero.brush.hardware.presenter.view.InviteDentistView
import kotlinx.android.synthetic.main.activity_invite_dentist_dentist.*

class InviteDentistActivity : BaseMvpActivity<InviteDentistPresenter>(), InviteDentistView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_dentist_dentist)
        initView()
    }

    private fun initView() {
        // Both registrations use the combined check, so the button depends on email and name
        // together whichever field is edited.
        mNextBtn.enable(mEmailEt) { isValidData() }
        mNextBtn.enable(mNameEt) { isValidData() }
        mVerifiedEmailIv.visible(mEmailEt) { isValidEmail() }
        mVerifiedNameIv.visible(mNameEt) { isValidName() }
        mNextBtn.setThrottledOnClickListener {
            val yourName = mYourNameEt.text.toString().trim()
            val yourAddress = mYourAddressEt.text.toString().trim()
            val yourCity = mYourCityEt.text.toString().trim()
            val dentistName = mNameEt.text.toString().trim()
            val email = mEmailEt.text.toString().trim()
            val phone = mPhoneEt.text.toString().trim()
            // Only digits of the phone are sent, so separators inserted by PhoneFormatTextWatcher
            // are dropped.
            mPresenter.inviteDentist(yourName, yourAddress, yourCity, dentistName, email, phone.filterDigits())
        }
        mPhoneEt.addTextChangedListener(PhoneFormatTextWatcher(mPhoneEt))
    }

    private fun isValidData(): Boolean {
        return isValidEmail() && isValidName()
    }

    private fun isValidName(): Boolean {
        // Any non-empty text counts as a name; there is no format check.
        return !mNameEt.text.isNullOrEmpty()
    }

    private fun isValidEmail(): Boolean {
        if (mEmailEt.text.isNullOrEmpty()) {
            return false
        }
        // Trimming first means surrounding spaces don't fail the pattern. The trimmed value is
        // also what the click handler sends.
        val email = mEmailEt.text.toString().trim()
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun injectComponent() {
        DaggerHardwareComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .hardwareDeviceModule(HardwareDeviceModule())
                .build()
                .inject(this)

        // Set right after injection so the presenter's callbacks, such as onInviteDentistResult,
        // reach this activity.
        mPresenter.mView = this
    }

    override fun onInviteDentistResult(result: Boolean) {
        // The result flag is not read; every call shows this toast and closes the screen.
        Toast.makeText(this@InviteDentistActivity, "Invitation successfully sent to dentist.", Toast.LENGTH_SHORT).show()
        finish()
    }
}
