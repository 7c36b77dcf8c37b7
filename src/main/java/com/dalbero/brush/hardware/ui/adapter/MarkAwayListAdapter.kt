/*
 * Renders MarkAwayData rows with the wrapped profile's name and image, a checkbox image that
 * follows isCheck, and a divider that is hidden on the last row. The adapter has no click handling
 * of its own, so the checkbox changes only when the row is bound again after isCheck changes.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.MarkAwayData
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R

import kotlinx.android.synthetic.main.layout_mark_away_profile_item.view.*

class MarkAwayListAdapter(context: Context) :
    BaseRecyclerViewAdapter<MarkAwayData, MarkAwayListAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.layout_mark_away_profile_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Name and image come from the nested profileData, while the check state is read from the
        // outer item below.
        val model = dataList[position].profileData
        if (model.firstName.isNotEmpty()) {
            holder.itemView.mOwnerNameTv.text = model.firstName
        } else {
            holder.itemView.mOwnerNameTv.text = ""
        }
        if (model.profileImageUrl.isNotEmpty()) {
            holder.itemView.mOwnerIconTv.loadNetworkUrl(model.profileImageUrl)
        } else {
            holder.itemView.mOwnerIconTv.setImageResource(R.drawable.icon_default_user_blue)
        }
        // The blue image marks a checked row and the grey one an unchecked row; both are set, so a
        // recycled view always shows this item's state.
        if (dataList[position].isCheck) {
            holder.itemView.mCheckBoxIv.setImageResource(R.drawable.icon_checkbox_blue)
        } else {
            holder.itemView.mCheckBoxIv.setImageResource(R.drawable.icon_checkbox_grey)
        }


        // INVISIBLE on the last row keeps the divider's space, and VISIBLE elsewhere restores a
        // divider that was hidden in an earlier bind.
        if (position == dataList.size - 1) {
            holder.itemView.mDividerIv.visibility = View.INVISIBLE
        } else {
            holder.itemView.mDividerIv.visibility = View.VISIBLE
        }
    }
}
