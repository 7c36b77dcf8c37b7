/*
 * Binds each SensorData item to a row showing a tracker name, a style image, a distance band icon
 * with its label, and a divider. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * fills it from dataList at the given position, using mContext to resolve strings.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.ble.TagRange

import kotlinx.android.synthetic.main.layout_hub_detail_sensor_item.view.*

class HubDetailTagAdapter(context: Context) :
    BaseRecyclerViewAdapter<SensorData, HubDetailTagAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_hub_detail_sensor_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // model.id must have at least four characters, because the name line takes
        // substring(length - 4, length); for example, an id of "A1B2C3" shows as "B2C3".
        val model = dataList[position]
        // Show the tracker name with the last four characters of its id
        holder.itemView.mSensorNameTv.text = mContext.getString(R.string.tracker_name, model.id.substring(model.id.length - 4, model.id.length))
        holder.itemView.mSensorLogoIv.loadTrackerStyle(model.style)

        // range is an Int compared with TagRange ordinals, so it must match an entry's position in
        // that enum; if it matches none of the four bands, this bind leaves both the icon and the
        // label unchanged.
        val range = model.range
        // Bands are checked from farthest to nearest, and the icon number falls from 4 to 1 as the
        // distance shrinks.
        if (range == TagRange.RANGE_METER_7_TO_INFINITY.ordinal) {
            holder.itemView.mRangeIv.setImageResource(R.drawable.icon_range_4_blue)
            holder.itemView.mSensorRangeTv.text = mContext.getString(R.string.seven_to_infinity)
        } else if (range == TagRange.RANGE_METER_5_TO_7.ordinal) {
            holder.itemView.mRangeIv.setImageResource(R.drawable.icon_range_3_blue)
            holder.itemView.mSensorRangeTv.text = mContext.getString(R.string.five_to_seven_meter)
        } else if (range == TagRange.RANGE_METER_3_TO_5.ordinal) {
            holder.itemView.mRangeIv.setImageResource(R.drawable.icon_range_2_blue)
            holder.itemView.mSensorRangeTv.text = mContext.getString(R.string.three_to_five_meter)
        } else if (range == TagRange.RANGE_METER_0_TO_3.ordinal) {
            holder.itemView.mRangeIv.setImageResource(R.drawable.icon_range_1_blue)
            holder.itemView.mSensorRangeTv.text = mContext.getString(R.string.zero_to_three_meter)
        }

        // The last row hides its divider with INVISIBLE, which keeps its space, so every row stays
        // the same height; the else branch is needed because a recycled view may still be hidden
        // from an earlier bind.
        if (position == dataList.size - 1) {
            holder.itemView.mDividerIv.visibility = View.INVISIBLE
        } else {
            holder.itemView.mDividerIv.visibility = View.VISIBLE
        }

    }
}
