/*
 * Shows how many hubs and tags are cached, and opens the hub list or tag list when a row is
 * tapped. The counts are read again from GlobalCache on each resume, so changes made on those list
 * screens appear on return.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.hardware.R
import com.dalbero.brush.provider.cache.GlobalCache
import kotlinx.android.synthetic.main.activity_manage_device.*
import org.jetbrains.anko.startActivity

class ManageDeviceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_device)
        initView()
    }

    private fun initView() {
        mHubContainer.setThrottledOnClickListener {
            startActivity<MyHubListActivity>()
        }

        mTagContainer.setThrottledOnClickListener {
            startActivity<MyTagListActivity>()
        }
    }

    override fun onResume() {
        super.onResume()
        val hubList = GlobalCache.getCacheHubList()
        // A null cache counts as zero devices.
        val hubCount = hubList?.size ?: 0
        val sensorList = GlobalCache.getCacheSensorList()
        val sensorCount = sensorList?.size ?: 0

        // Zero or one uses the singular string and more uses the plural: 0 or 1 gives
        // R.string.device, and 2 gives R.string.devices.
        if (hubCount <= 1) {
            mHubCountTv.text = getString(R.string.device, hubCount)
        } else {
            mHubCountTv.text = getString(R.string.devices, hubCount)
        }

        if (sensorCount <= 1) {
            mTagCountTv.text = getString(R.string.device, sensorCount)
        } else {
            mTagCountTv.text = getString(R.string.devices, sensorCount)
        }
    }
}
