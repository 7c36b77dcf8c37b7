/*
 * Turns SensorProfileData into tag rows that pair a sensor's look with its owner's profile.
 * onBindViewHolder first styles the row from sensorData.style and shows the last four characters
 * of the sensor id. It then fills the owner avatar and name from profileData, or from defaults
 * when profileData is null. Child views are found by id on every bind, and each styled or filled
 * view is written on every branch, so a recycled row carries nothing over from its previous item.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.loadTrackerBgColor
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.data.protocol.SensorProfileData

import de.hdodenhof.circleimageview.CircleImageView

class MyTagListAdapter(context: Context)
    : BaseRecyclerViewAdapter<SensorProfileData, MyTagListAdapter.ViewHolder>(context) {

    /**
     * Holds only the row view, so binding finds each child through itemView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_my_tag_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = dataList[position]

        // The DEFAULT style gets dark text colours, and every other style gets white for all four
        // labels. The same split picks the arrow icon below, which keeps the text and the arrow
        // matched.
        when(model.sensorData.style){
            TagStyle.DEFAULT -> {
                holder.itemView.findViewById<TextView>(R.id.mTagIdTv)
                    .setTextColor(mContext.resources.getColor(R.color.charcoal_grey))
                holder.itemView.findViewById<TextView>(R.id.mTagNameTitleTv)
                    .setTextColor(mContext.resources.getColor(R.color.grey_94))
                holder.itemView.findViewById<TextView>(R.id.mOwnerNameTitleTv)
                    .setTextColor(mContext.resources.getColor(R.color.grey_94))
                holder.itemView.findViewById<TextView>(R.id.mOwnerNameTv)
                    .setTextColor(mContext.resources.getColor(R.color.charcoal_grey))
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.mTagIdTv)
                    .setTextColor(mContext.resources.getColor(R.color.common_white))
                holder.itemView.findViewById<TextView>(R.id.mTagNameTitleTv)
                    .setTextColor(mContext.resources.getColor(R.color.common_white))
                holder.itemView.findViewById<TextView>(R.id.mOwnerNameTitleTv)
                    .setTextColor(mContext.resources.getColor(R.color.common_white))
                holder.itemView.findViewById<TextView>(R.id.mOwnerNameTv)
                    .setTextColor(mContext.resources.getColor(R.color.common_white))
            }
        }

        // The logo and the container background both follow the style, through the
        // loadTrackerStyle and loadTrackerBgColor extensions.
        holder.itemView.findViewById<ImageView>(R.id.mTagLogoIv).loadTrackerStyle(model.sensorData.style)
        holder.itemView.findViewById<RelativeLayout>(R.id.mTagContainer).loadTrackerBgColor(model.sensorData.style)

        // A black arrow goes with DEFAULT and a white arrow with every other style, mirroring the
        // text colours above.
        when(model.sensorData.style){
            TagStyle.DEFAULT ->{
                holder.itemView.findViewById<ImageView>(R.id.mRightIv)
                    .setImageResource(R.drawable.icon_right_black)
            }
            else -> {
                holder.itemView.findViewById<ImageView>(R.id.mRightIv)
                    .setImageResource(R.drawable.icon_right_white)
            }
        }
        // Shows the last four characters of the sensor id: for example, "TAG0A7F3" shows "A7F3".
        // Ids under four characters make substring throw.
        holder.itemView.findViewById<TextView>(R.id.mTagIdTv).text = model.sensorData.id
            .substring(model.sensorData.id.length - 4, model.sensorData.id.length)

        // When a profile exists, its image URL and first name are used. Without one, the else
        // branch sets the default icon and the none string.
        if(model.profileData != null){

            // An empty image URL uses the default user icon instead of loading over the network,
            // so the previous row's photo is replaced either way.
            if(model.profileData!!.profileImageUrl.isNotEmpty()){

                holder.itemView.findViewById<CircleImageView>(R.id.mUserLogoIv)
                    .loadNetworkUrl(model.profileData!!.profileImageUrl)

            }else{
                holder.itemView.findViewById<CircleImageView>(R.id.mUserLogoIv)
                    .setImageResource(R.drawable.icon_default_user_blue)
            }

            // An empty first name shows the none string, the same as having no profile at all.
            if(model.profileData!!.firstName.isNotEmpty()){
                holder.itemView.findViewById<TextView>(R.id.mOwnerNameTv).text =
                    model.profileData!!.firstName
            }else{
                holder.itemView.findViewById<TextView>(R.id.mOwnerNameTv).text =
                    mContext.getString(R.string.none)
            }

        }else{
            // Both the avatar and the name are reset here, because a recycled row may still show
            // an earlier owner.
            holder.itemView.findViewById<CircleImageView>(R.id.mUserLogoIv)
                .setImageResource(R.drawable.icon_default_user_blue)

            holder.itemView.findViewById<TextView>(R.id.mOwnerNameTv).text =
                mContext.getString(R.string.none)

        }
    }
}
