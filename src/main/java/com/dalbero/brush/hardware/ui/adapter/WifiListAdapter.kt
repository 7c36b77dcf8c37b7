/*
 * Binds each WifiData in the inherited dataList to a row. The row shows the network's SSID and a
 * signal icon chosen from its level.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalbero.brush.base.data.protocol.WifiData
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import kotlinx.android.synthetic.main.layout_wifi_item.view.*

class WifiListAdapter(context: Context) :
    BaseRecyclerViewAdapter<WifiData, WifiListAdapter.ViewHolder>(context) {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_wifi_item, parent, false)
        return ViewHolder(view)
    }

    // Both the name and the icon are set on every bind, so a recycled row never keeps the previous
    // network's values.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item= dataList[position]
        holder.itemView.mWifiNameTv.text = item.wifiSSID
        // Levels above 1 get the good icon: level 2 shows good, while 1, 0 or negative levels show
        // bad.
        if (item.level > 1) {
            holder.itemView.mWifiLevelIv.setImageResource(R.drawable.icon_wifi_good_blue)
        } else {
            holder.itemView.mWifiLevelIv.setImageResource(R.drawable.icon_wifi_bad_blue)
        }
    }
}
