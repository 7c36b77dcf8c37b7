/*
 * Shows a provider passed in the "provider" intent extra (avatar, display name and message) and
 * lets the user go on to AddNameActivity with that same provider. The next step is started for a
 * result under INTENT_REQUEST_SEARCH_DOCTOR. When it returns INTENT_RESULT_SEARCH_DOCTOR_SUCCESS,
 * this screen sets the same code as its own result and finishes, so the success travels back to
 * whoever started it.
 */
package com.dalbero.brush.hardware.ui.activity

import android.content.Intent
import android.os.Bundle

import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.ext.getDisplayMessage
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.common.HardwareConstant

import kotlinx.android.synthetic.main.activity_share_dentist.*

import org.jetbrains.anko.startActivityForResult

import timber.log.Timber

class ShareMyDataActivity : BaseActivity() {

    private lateinit var mProviderData: ProviderData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_dentist)

        initView()
    }

    private fun initView() {
        // Expects the caller to put a ProviderData under the "provider" key. initView runs once
        // from onCreate, after setContentView, so the synthetic view references used below are
        // already inflated.
        mProviderData = intent.getParcelableExtra("provider")

        // An empty avatar URL shows the bundled default dentist icon instead of attempting a
        // network load.
        if (mProviderData.providerAvatar.isNotEmpty()) {
            mDentistLogoIv.loadNetworkUrl(mProviderData.providerAvatar)
        } else {
            mDentistLogoIv.setImageResource(R.drawable.icon_dentist_default)
        }

        mDentistNameTv.text = mProviderData.getDisplayName()

        mDentistDescriptionTv.text = mProviderData.getDisplayMessage()

        mNextBtn.setThrottledOnClickListener {
            startActivityForResult<AddNameActivity>(HardwareConstant.INTENT_REQUEST_SEARCH_DOCTOR
                    , "provider" to mProviderData)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult requestCode: ${requestCode}   resultCode: $resultCode")

        // Any other request code or result, including a cancel, leaves this screen open.
        if (requestCode == HardwareConstant.INTENT_REQUEST_SEARCH_DOCTOR
                && resultCode == HardwareConstant.INTENT_RESULT_SEARCH_DOCTOR_SUCCESS) {
            Timber.d("INTENT_RESULT_SEARCH_DOCTOR_SUCCESS")
            setResult(HardwareConstant.INTENT_RESULT_SEARCH_DOCTOR_SUCCESS)

            finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
