/*
 * Lists the hubs held in GlobalCache and opens the detail screen for a tapped hub, passing it
 * under the "hub" extra that MyHubDetailActivity reads back. The header's right text starts
 * ConnectWifiActivity. The list is rebuilt from the cache on every onResume, so it shows whatever
 * the cache holds each time the screen returns to the front.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.ui.adapter.MyHubListAdapter
import com.dalbero.brush.provider.cache.GlobalCache
import kotlinx.android.synthetic.main.activity_my_hub.*
import org.jetbrains.anko.startActivity

class MyHubListActivity : BaseActivity() {

    private lateinit var mHubListAdapter: MyHubListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_hub)
        initView()
    }

    private fun initView() {
        mHubRv.layoutManager = LinearLayoutManager(this)
        mHubListAdapter = MyHubListAdapter(this)
        mHubListAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<HubData> {
            override fun onItemClick(item: HubData, position: Int) {
                startActivity<MyHubDetailActivity>(Pair("hub", item))
            }
        })
        mHubRv.adapter = mHubListAdapter
        mHeaderBar.setRightTextColor(resources.getColor(R.color.aqua_blue))
        mHeaderBar.setOnRightTextClickListener(View.OnClickListener {
            startActivity<ConnectWifiActivity>()
        })
    }

    private fun loadData() {
        val hubList = GlobalCache.getCacheHubList()
        // A null cache shows an empty list; otherwise the adapter gets its own mutable copy of the
        // cached hubs.
        if (hubList != null) {
            mHubListAdapter.setData(hubList.toMutableList())
        } else {
            mHubListAdapter.setData(mutableListOf())
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

}
