/*
 * Shows one hub passed in through the "hub" intent extra, with its shortened id as the title, a
 * list of the sensors it has seen, and a header action that removes it. onCreate runs initView,
 * which fills the lateinit hub and adapter that loadData reads on every onResume, so initView must
 * run first. Removal goes through a confirmation dialog to the injected presenter, which reports
 * back through onRemoveDeviceResult, and that call closes the screen.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.injection.component.DaggerHardwareComponent
import com.dalbero.brush.hardware.injection.module.HardwareDeviceModule
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.presenter.RemoveDevicePresenter
import com.dalbero.brush.hardware.presenter.view.RemoveDeviceView
import com.dalbero.brush.hardware.service.mapper.DeviceMapper
import com.dalbero.brush.hardware.ui.adapter.HubDetailTagAdapter
import com.dalbero.brush.provider.cache.GlobalCache
import kotlinx.android.synthetic.main.activity_my_hub_detail.*

class MyHubDetailActivity : BaseMvpActivity<RemoveDevicePresenter>(), RemoveDeviceView {

    private lateinit var mHub: HubData
    private lateinit var mHubDetailTagAdapter: HubDetailTagAdapter

    // Builds the hardware Dagger component and injects this activity. The presenter's mView is set
    // only after inject has filled mPresenter, so that deleteDevice results reach
    // onRemoveDeviceResult.
    override fun injectComponent() {
        DaggerHardwareComponent.builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .hardwareDeviceModule(HardwareDeviceModule())
                .build().inject(this)
        mPresenter.mView = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_hub_detail)
        initView()
    }

    private fun initView() {
        mHub = intent.getParcelableExtra("hub")
        // Hub title shows the last four characters of its id
        val id = mHub.id.substring(mHub.id.length - 4, mHub.id.length)
        mTagRv.layoutManager = LinearLayoutManager(this)
        mHubDetailTagAdapter = HubDetailTagAdapter(this)
        mTagRv.adapter = mHubDetailTagAdapter
        mHeaderBar.setRightTextColor(resources.getColor(R.color.logout_red))
        mHeaderBar.setCenterTitleText(getString(R.string.hub_name,id))
        mHeaderBar.setOnRightTextClickListener(View.OnClickListener {
            deleteHub()
        })
    }

    private fun deleteHub() {
        // The delete label is wrapped in a font tag so that Html.fromHtml colours the positive
        // button's text.
        val delete = "<font color='#FF3B30'>${getString(R.string.delete)}</font>"
        MaterialDialog(this).show {
            title(text = getString(R.string.remove_hub))
            message(text = getString(R.string.remove_hub_message))
            positiveButton(text = Html.fromHtml(delete)) {
                mPresenter.deleteDevice(mHub.id)
            }
            negativeButton(res = R.string.cancel)
        }
    }

    private fun loadData() {
        val tagList = mutableListOf<SensorData>()
        // Each seen sensor becomes a SensorData keyed by its deviceid. Its range is stored as the
        // ordinal of the enum value that DeviceMapper derives from its advertisingpower.
        mHub.seenSensors.forEach {
            val tagData = SensorData(it.deviceid)
            tagData.range = DeviceMapper.getTagRange(it.advertisingpower).ordinal
            tagList.add(tagData)
        }
        val sensorList = GlobalCache.getCacheSensorList()
        // Styles come from the cached sensor with the same id, and a tag with no match gets
        // TagStyle.DEFAULT. When the cache is null, no style is assigned here.
        if (sensorList != null) {
            tagList.forEach { tagData ->
                val cachedSensor = sensorList.find { it.id == tagData.id }
                tagData.style = cachedSensor?.style ?: TagStyle.DEFAULT
            }
        }

        if (tagList.isNotEmpty()) {
            mConnectedTagListTitleTv.visibility = View.VISIBLE
        } else {
            mConnectedTagListTitleTv.visibility = View.GONE
        }
        mHubDetailTagAdapter.setData(tagList.toMutableList())
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    // Closes the screen whether or not the removal succeeded.
    override fun onRemoveDeviceResult(result: Boolean) {
        finish()
    }
}
