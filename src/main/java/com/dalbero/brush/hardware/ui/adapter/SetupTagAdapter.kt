/*
 * Fills each row of a tag list from the SensorProfileData entries in the inherited dataList. The
 * sensor's TagStyle picks the text colours, the logo and the container background. The owner
 * avatar, owner name and action label depend on whether the entry carries profileData. The row
 * shows only the tail of the sensor id. Callers can register an unlink listener through the
 * setter, and it is kept in a nullable field.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.loadTrackerBgColor
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.data.protocol.SensorProfileData
import kotlinx.android.synthetic.main.layout_setup_tag_list_item.view.*

class SetupTagAdapter(context: Context) :
    BaseRecyclerViewAdapter<SensorProfileData, SetupTagAdapter.ViewHolder>(context) {

    // Holds the listener passed to setOnUnLinkClickListener, or null if none has been set.
    private var mUnLinkClickListener: OnUnLinkClickListener? = null

    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Callback that receives the tag's SensorData together with its adapter position.
    interface OnUnLinkClickListener {
        fun onItemClick(item: SensorData, position: Int)
    }

    // Inflates with attachToRoot false because RecyclerView adds the row to its parent itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_setup_tag_list_item,
            parent, false)
       return ViewHolder(view)
    }

    // Rows are recycled, so every view this method touches is set on every branch, which keeps a
    // previous item's colours or texts from showing.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model= dataList[position]
        // DEFAULT style gives charcoal values, grey titles and an aqua action label; any other
        // style turns all five labels white.
        if (model.sensorData.style == TagStyle.DEFAULT) {
            holder.itemView.mTagIdTv.setTextColor(mContext.resources.getColor(R.color.charcoal_grey))
            holder.itemView.mTagNameTitleTv.setTextColor(mContext.resources.getColor(R.color.grey_94))
            holder.itemView.mOwnerNameTitleTv.setTextColor(mContext.resources.getColor(R.color.grey_94))
            holder.itemView.mOwnerNameTv.setTextColor(mContext.resources.getColor(R.color.charcoal_grey))
            holder.itemView.mSetupOrEditTv.setTextColor(mContext.resources.getColor(R.color.aqua_blue))
        } else {
            holder.itemView.mTagIdTv.setTextColor(mContext.resources.getColor(R.color.common_white))
            holder.itemView.mTagNameTitleTv.setTextColor(mContext.resources.getColor(R.color.common_white))
            holder.itemView.mOwnerNameTitleTv.setTextColor(mContext.resources.getColor(R.color.common_white))
            holder.itemView.mOwnerNameTv.setTextColor(mContext.resources.getColor(R.color.common_white))
            holder.itemView.mSetupOrEditTv.setTextColor(mContext.resources.getColor(R.color.common_white))
        }
        // Logo and background follow the same style value that chose the text colours.
        holder.itemView.mTagLogoIv.loadTrackerStyle(model.sensorData.style)
        holder.itemView.mTagContainer.loadTrackerBgColor(model.sensorData.style)
        // Show only the last four characters of the tag id
        holder.itemView.mTagIdTv.text = model.sensorData.id.substring(model.sensorData.id.length - 4, model.sensorData.id.length)

       // A present profile always switches the action label to edit, while the avatar and name
       // still fall back when their strings are empty.
       model.profileData?.let { profileData->
           holder.itemView.mSetupOrEditTv.text = mContext.getString(R.string.edit_right)
           // An empty URL shows the bundled blue default avatar instead of starting a network
           // load.
           if (profileData.profileImageUrl.length > 0) {
               holder.itemView.mUserLogoIv.loadNetworkUrl(profileData.profileImageUrl)
           } else {
               holder.itemView.mUserLogoIv.setImageResource(R.drawable.icon_default_user_blue)
           }
           // An empty first name shows the "none" string, the same text used when there is no
           // profile.
           if (profileData.firstName.length > 0) {
               holder.itemView.mOwnerNameTv.text = profileData.firstName
           } else {
               holder.itemView.mOwnerNameTv.text = mContext.getString(R.string.none)
           }
       }?: kotlin.run {
           // When profileData is null, the default avatar, the "none" name and the set up label
           // are all applied.
           holder.itemView.mUserLogoIv.setImageResource(R.drawable.icon_default_user_blue)
           holder.itemView.mOwnerNameTv.text = mContext.getString(R.string.none)
           holder.itemView.mSetupOrEditTv.text = mContext.getString(R.string.set_up)
       }
    }

    // Replaces any listener stored earlier.
    fun setOnUnLinkClickListener(listener: OnUnLinkClickListener) {
        mUnLinkClickListener = listener
    }
}
