/*
 * Binds a list of ChooseProfileData into two kinds of row. An entry whose profileData is null
 * becomes an "add" row, and any other entry becomes a profile row showing a first name and an
 * image. getItemViewType picks the kind from profileData, onCreateViewHolder inflates the matching
 * layout and holder class, and onBindViewHolder fills in only profile rows. The list and the
 * context come from BaseRecyclerViewAdapter as dataList and mContext.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.data.protocol.ChooseProfileData

import kotlinx.android.synthetic.main.layout_choose_owner_profile_item.view.*

class ChooseOwnerAdapter(context: Context)
    : BaseRecyclerViewAdapter<ChooseProfileData, ChooseOwnerAdapter.ViewHolder>(context) {

    companion object {
        /**
         * View type codes returned by getItemViewType and tested in onCreateViewHolder. Any value
         * other than VIEW_TYPE_ADD inflates a profile row.
         */
        private const val VIEW_TYPE_ADD = 0x00
        private const val VIEW_TYPE_PROFILE = 0x01
    }

    // Open base class, so the adapter works with one holder type while the two subclasses record
    // which layout was inflated.
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ProfileViewHolder(view: View) : ViewHolder(view)

    class AddProfileViewHolder(view: View) : ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return if (viewType == VIEW_TYPE_ADD) {
            val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_choose_owner_add_item, parent, false)
            AddProfileViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_choose_owner_profile_item, parent, false)
            ProfileViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val chooseData = dataList[position]

        if (chooseData.profileData != null) {
            // The cast holds because getItemViewType returned VIEW_TYPE_PROFILE for a non-null
            // profileData, so this position was given a ProfileViewHolder.
            val context = (holder as ProfileViewHolder).itemView
            // An empty first name shows the "none" string, and an empty image URL below shows the
            // default blue user icon.
            if (chooseData.profileData!!.firstName.isNotEmpty()) {
                context.mOwnerNameTv.text = chooseData.profileData!!.firstName
            } else {
                context.mOwnerNameTv.text = mContext.getString(R.string.none)
            }

            if (chooseData.profileData!!.profileImageUrl.isNotEmpty()) {
                context.mOwnerIconTv.loadNetworkUrl(chooseData.profileData!!.profileImageUrl)
            } else {
                context.mOwnerIconTv.setImageResource(R.drawable.icon_default_user_blue)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val viewType: Int
        val chooseData = dataList[position]
        viewType = if (chooseData.profileData == null) VIEW_TYPE_ADD else VIEW_TYPE_PROFILE
        return viewType
    }
}
