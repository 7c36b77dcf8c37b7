/*
 * Shows ProfileData rows with the profile's first name and image. If no image URL is given, the
 * row shows a default user icon instead.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R

import kotlinx.android.synthetic.main.layout_manage_profile_item.view.*

class ManageProfileListAdapter(context: Context) :
    BaseRecyclerViewAdapter<ProfileData, ManageProfileListAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_manage_profile_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = dataList[position]
        // Both branches assign text, so a recycled row never keeps an earlier profile's name; an
        // empty firstName gives an empty label.
        if (model.firstName.isNotEmpty()) {
            holder.itemView.mProfileNameTv.text = model.firstName
        } else {
            holder.itemView.mProfileNameTv.text = ""
        }
        // An empty profileImageUrl falls back to the default user drawable, and either way the
        // image is reset on every bind.
        if (model.profileImageUrl.isNotEmpty()) {
            holder.itemView.mProfileIv.loadNetworkUrl(model.profileImageUrl)
        } else {
            holder.itemView.mProfileIv.setImageResource(R.drawable.icon_default_user_blue)
        }
    }
}
