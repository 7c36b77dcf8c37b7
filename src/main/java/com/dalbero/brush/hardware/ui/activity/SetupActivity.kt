package com.dalbero.brush.hardware.ui.activity

import android.content.Intent
import android.os.Bundle
import com.dalbero.brush.base.data.protocol.SetupStatus
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.hardware.common.HardwareConstant
import org.jetbrains.anko.startActivityForResult

/**
 * The setup wizard: the hub step (Wi-Fi list, then the hub), then the trackers' step.
 * It starts at the step that "setup_status" says is next and finishes with 100 when both have succeeded.
 */
class SetupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        when (SetupStatus.values()[intent.getIntExtra(HardwareConstant.INTENT_SETUP_STATUS, 0)]) {
            SetupStatus.NO_SETUP -> startHubSetup()
            SetupStatus.HUB_SETUP_FINISH -> startTagSetup()
            SetupStatus.TAG_SETUP_FINISH -> finishSetup()
        }
    }

    private fun startHubSetup() {
        startActivityForResult<ConnectWifiActivity>(HardwareConstant.INTENT_REQUEST_SET_UP_HUB)
    }

    private fun startTagSetup() {
        startActivityForResult<SetUpTagActivity>(HardwareConstant.INTENT_REQUEST_SET_UP_TAG)
    }

    private fun finishSetup() {
        setResult(HardwareConstant.INTENT_RESULT_SETUP_SUCCESS)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode != HardwareConstant.INTENT_RESULT_SETUP_SUCCESS -> finish()
            requestCode == HardwareConstant.INTENT_REQUEST_SET_UP_HUB -> startTagSetup()
            else -> finishSetup()
        }
    }
}
