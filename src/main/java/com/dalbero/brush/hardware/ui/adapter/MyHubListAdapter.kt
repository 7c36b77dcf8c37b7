/*
 * Turns a list of HubData into RecyclerView rows, each showing a short hub label, the firmware
 * text and a divider. onCreateViewHolder inflates a row, and onBindViewHolder fills it from
 * dataList, using mContext for the inflater and the strings; both come from
 * BaseRecyclerViewAdapter.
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

class MyHubListAdapter(context: Context) : BaseRecyclerViewAdapter<HubData, MyHubListAdapter.ViewHolder>(context) {

    /**
     * Keeps no view references, so each child view is looked up through itemView on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_my_hub_list_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = dataList[position]

        // Shows the last four characters of the id: for example, id "00A1B2C3" gives "Hub B2C3".
        // An id shorter than four characters makes substring throw.
        holder.itemView.findViewById<TextView>(R.id.mHubNameTv).text =
            "Hub ${model.id.substring(model.id.length - 4, model.id.length)}"

        // An empty firmwareVersion falls back to the default_slash string, so the label is never
        // left bare.
        if(model.firmwareVersion.isNotEmpty()){
            holder.itemView.findViewById<TextView>(R.id.mHubVersionTv).text =
                "Firmware: ${model.firmwareVersion}"
        }else{
            holder.itemView.findViewById<TextView>(R.id.mHubVersionTv).text =
                "Firmware: ${mContext.getString(R.string.default_slash)}"
        }


        // Only the final row hides its divider, and INVISIBLE keeps its space. Both branches set
        // visibility because a recycled row keeps whatever its previous bind left.
        if(position + 1 == dataList.size){
            holder.itemView.findViewById<View>(R.id.mDividerIv).visibility = View.INVISIBLE
        }else{
            holder.itemView.findViewById<View>(R.id.mDividerIv).visibility = View.VISIBLE
        }
    }
}
