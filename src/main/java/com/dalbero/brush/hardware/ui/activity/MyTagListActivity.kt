/*
 * Shows the cached sensors in two lists: sensors whose profile id matches a cached profile, and
 * all the others. onCreate sets up both adapters and click handlers once. onResume rebuilds both
 * lists from GlobalCache each time the screen comes back to the foreground. Tapping a row in
 * either list opens TrackerDetailActivity with that row's profile, sensor and an unlink flag.
 */
package com.dalbero.brush.hardware.ui.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalbero.brush.base.ui.activity.BaseActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.data.protocol.SensorProfileData
import com.dalbero.brush.hardware.ui.adapter.MyTagListAdapter
import com.dalbero.brush.provider.cache.GlobalCache

import kotlinx.android.synthetic.main.activity_my_tracker.*

import org.joda.time.DateTime

import org.jetbrains.anko.startActivity

class MyTagListActivity : BaseActivity() {

    /**
     * Both adapters are lateinit and set only in initView, so loadData must not run before
     * onCreate has finished.
     */
    private lateinit var mMyTagListAdapter: MyTagListAdapter
    private lateinit var mMyDisconnectTagListAdapter: MyTagListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_tracker)

        initView()
    }

    private fun initView() {
        mTagRv.layoutManager = LinearLayoutManager(this)
        mMyTagListAdapter = MyTagListAdapter(this)
        mMyTagListAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<SensorProfileData> {
            override fun onItemClick(item: SensorProfileData, position: Int) {
                startActivity<TrackerDetailActivity>(
                    "profile" to item.profileData,
                    "sensor" to item.sensorData,
                    "isAllowUnlink" to true
                )
            }
        })
        mTagRv.adapter = mMyTagListAdapter

        mDisconnectTagRv.layoutManager = LinearLayoutManager(this)
        mMyDisconnectTagListAdapter = MyTagListAdapter(this)
        mMyDisconnectTagListAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<SensorProfileData> {
            override fun onItemClick(item: SensorProfileData, position: Int) {
                // Only unmatched sensors reach this adapter, so "profile" is always null here.
                startActivity<TrackerDetailActivity>(
                    "profile" to item.profileData,
                    "sensor" to item.sensorData,
                    "isAllowUnlink" to true
                )
            }
        })
        mDisconnectTagRv.adapter = mMyDisconnectTagListAdapter

        mHeaderBar.setRightTextColor(resources.getColor(R.color.aqua_blue))
        // The header's right text opens the setup screen for adding a tag.
        mHeaderBar.setOnRightTextClickListener{
            startActivity<SetUpTagActivity>()
        }
    }

    /**
     * Pairs each cached sensor with a cached profile and splits the results by whether a profile
     * was found.
     */
    private fun loadData() {
        val sensors = GlobalCache.getCacheSensorList()
        val profiles = GlobalCache.getCacheProfileList()
        if(sensors != null){
            val myTagListDataList = sensors.map { it ->
                val myTagListData = SensorProfileData(it)
                // A sensor with an empty profileId is never matched, so its profileData stays null
                // and it lands in the disconnected list.
                if(it.profileId.isNotEmpty()) {
                    // find returns the first profile with an equal id, or null when profiles is
                    // null or has no match.
                    val profile = profiles?.find { myTagListData.sensorData.profileId == it.profileId }
                    myTagListData.profileData = profile
                }
                myTagListData
            }

            val connectTracker = myTagListDataList.filter { it.profileData != null }
            val disconnectTracker = myTagListDataList.filter { it.profileData == null }

            // The adapter is still given an empty list, so rows from an earlier load do not stay
            // on screen.
            if (connectTracker.isEmpty()) {
                mConnectTagTitleTv.visibility = View.GONE
                mMyTagListAdapter.setData(ArrayList())
            } else {
                mConnectTagTitleTv.visibility = View.VISIBLE
                // Sorted by sensor creation time, newest first.
                mMyTagListAdapter.setData(connectTracker.sortedByDescending { DateTime(it.sensorData.createdTime) }.toMutableList())
            }

            if (disconnectTracker.isEmpty()) {
                mDisconnectTagTitleTv.visibility = View.GONE
                mMyDisconnectTagListAdapter.setData(ArrayList())
            } else {
                mDisconnectTagTitleTv.visibility = View.VISIBLE
                // sortedByDescending is stable, so sensors with equal creation times keep their
                // cache order.
                mMyDisconnectTagListAdapter.setData(disconnectTracker.sortedByDescending { DateTime(it.sensorData.createdTime) }.toMutableList())
            }
        }else{
            // With no cached sensor list, both titles are hidden and both lists are cleared.
            mConnectTagTitleTv.visibility = View.GONE
            mDisconnectTagTitleTv.visibility = View.GONE
            mMyTagListAdapter.setData(ArrayList())
            mMyDisconnectTagListAdapter.setData(ArrayList())
        }
    }

    override fun onResume() {
        super.onResume()

        loadData()
    }
}
