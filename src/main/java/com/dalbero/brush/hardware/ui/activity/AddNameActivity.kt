/*
 * Screen that shows the provider passed in the launching intent, collects a name plus optional
 * street and city, and sends them to the presenter for sharing. initView reads the provider,
 * builds its display name into the message, and ties the next button to the name field. A tap on
 * next runs shareData, and when the presenter reports back the page sets the search success result
 * code and finishes, the code AddDentistActivity waits for from its search request.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import android.text.Html
import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.ext.enable
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ext.visible
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.ShareDentistPresenter
import com.dalbero.brush.hardware.presenter.view.ShareDentistView
import kotlinx.android.synthetic.main.activity_add_name.*

class AddNameActivity : BaseMvpActivity<ShareDentistPresenter>(), ShareDentistView {

    // Assigned in initView before any click can reach shareData, which reads its providerId.
    private lateinit var mProviderData: ProviderData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_name)
        initView()
    }

    private fun initView() {
        // The launching intent must carry a ProviderData parcelable under the key "provider".
        mProviderData = intent.getParcelableExtra("provider")
        mNextBtn.setThrottledOnClickListener {
            shareData()
        }
        // Full provider name: title, first name and last name, each only if present
        val name = StringBuilder()
        // Parts are joined with a trailing space each, e.g. "Dr", "Ann", "Lee" gives "Dr Ann Lee";
        // with no last name it gives "Dr Ann " with the space kept.
        if (!mProviderData.providerTitle.isEmpty()) {
            name.apply {
                append(mProviderData.providerTitle)
                append(" ")
            }
        }
        if (!mProviderData.providerName.isEmpty()) {
            name.apply {
                append(mProviderData.providerName)
                append(" ")
            }
        }
        if (!mProviderData.providerLastName.isEmpty()) {
            name.apply {
                append(mProviderData.providerLastName)
            }
        }
        // The provider name is placed into the format string and the result is parsed as HTML, so
        // markup in the string resource shapes how the name is shown.
        mShareMessageTv.text = Html.fromHtml(
                String.format(getString(R.string.add_name_message_format), name.toString()))
        // Next button is enabled and the verified icon shown only while a name is entered.
        mNextBtn.enable(mNameEt) { isValidName() }
        mVerifiedIv.visible(mNameEt) { isValidName() }
    }


    // Blank street and city are sent as null.
    private fun shareData() {
        val name = mNameEt.text.toString().trim()
        // Whitespace-only input becomes null, e.g. "   " gives null while " Main St " gives "Main
        // St".
        val streetAddressString = if (mStreetAddressEt.text.toString().trim().isEmpty()) {
            null
        } else {
            mStreetAddressEt.text.toString().trim()
        }
        val cityAddressString = if (mCityEt.text.toString().trim().isEmpty()) {
            null
        } else {
            mCityEt.text.toString().trim()
        }
        // The name is never null here and is not blank, since the button is only enabled while
        // isValidName holds.
        mPresenter.shareDentist(mProviderData.providerId, name, streetAddressString, cityAddressString)
    }



    // Whitespace-only text is no name; shareData sends the trimmed name.
    private fun isValidName(): Boolean {
        return !mNameEt.text.isNullOrBlank()
    }

    override fun injectComponent() {
        DaggerHardwareComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .hardwareDeviceModule(HardwareDeviceModule())
                .build()
                .inject(this)
        // Set after inject so the injected presenter holds this activity as its view.
        mPresenter.mView = this
    }

    /**
     * Once the share request has returned, sets the result and closes the page.
     */
    override fun onShareDentistResult(result: Boolean) {
        setResult(HardwareConstant.INTENT_RESULT_SEARCH_DOCTOR_SUCCESS)
        finish()
    }

}
