/*
 * Shows one tracker style per ChooseSensorStyleData entry, all in a single row layout. Each bind
 * loads the entry's tagStyle image and draws an aqua-blue rounded border only on entries whose
 * isSelect is true.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.ChooseSensorStyleData
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R

import kotlinx.android.synthetic.main.layout_choose_style_item.view.*

class ChooseStyleAdapter(context: Context)
    : BaseRecyclerViewAdapter<ChooseSensorStyleData, ChooseStyleAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_choose_style_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val chooseData = dataList[position]

        if (chooseData.isSelect) {
            holder.itemView.mChangeStyleContainer
                    .setBackgroundResource(R.drawable.border_corner_all_aquablue)
        } else {
            // Clearing the background with resource 0 is needed because a recycled holder may
            // still carry the border from a previously selected item.
            holder.itemView.mChangeStyleContainer.setBackgroundResource(0)
        }

        // The image is reloaded on every bind, so a recycled holder never keeps another entry's
        // style.
        holder.itemView.mChooseStyleIv.loadTrackerStyle(chooseData.tagStyle)
    }
}
