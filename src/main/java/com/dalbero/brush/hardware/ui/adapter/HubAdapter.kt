/*
 * Binds HubData records into single-text rows, each labelled with a shortened hub id.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.HubData
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R

class HubAdapter(context: Context) : BaseRecyclerViewAdapter<HubData, HubAdapter.ViewHolder>(context) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_hub_item, parent, false))
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)

    val hubData = dataList[position]
    // Show only the last four characters of the hub id
    holder.itemView.findViewById<TextView>(R.id.mHubNameTv).text = hubData.id.substring(hubData.id.length - 4, hubData.id.length)
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
