/*
 * Turns a list of SensorData into rows showing a formatted tracker name, a logo picked by style
 * and a divider between rows. onCreateViewHolder inflates layout_profile_detail_sensor_item, and
 * onBindViewHolder fills each row from dataList.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R

class ProfileDetailTagAdapter(context: Context)
    : BaseRecyclerViewAdapter<SensorData, ProfileDetailTagAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_profile_detail_sensor_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = dataList[position]

        // Formats the tracker_name string with the id's last four characters: for example, id
        // "SN001234" passes "1234". An id under four characters makes substring throw.
        holder.itemView.findViewById<TextView>(R.id.mSensorNameTv).text =
            mContext.getString(R.string.tracker_name, model.id.substring(model.id.length - 4, model.id.length))

        holder.itemView.findViewById<ImageView>(R.id.mSensorLogoIv).loadTrackerStyle(model.style)


        // Only the last row hides its divider, and the else branch restores it on recycled rows.
        if(position == dataList.size - 1){
            holder.itemView.findViewById<View>(R.id.mDividerIv).visibility = View.INVISIBLE
        }else{
            holder.itemView.findViewById<View>(R.id.mDividerIv).visibility = View.VISIBLE
        }
    }
}
