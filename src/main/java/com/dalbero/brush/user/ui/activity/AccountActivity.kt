/*
 * Shows the account screen: onCreate inflates the layout before initView fills it, because
 * initView reads views that exist only after setContentView.
 */
package com.dalbero.brush.user.ui.activity

import android.os.Bundle
import com.dalbero.brush.base.ext.formatPhone
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.R
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        initView()
    }

    private fun initView() {
        // Takes the segment after the first hyphen of the stored user id, so the id must contain
        // at least one hyphen.
        mEmailTv.text = formatPhone(SharedPreferencesHelper.userId.split("-")[1])
        mChangePwdContainer.setOnClickListener {
        }
    }
}
