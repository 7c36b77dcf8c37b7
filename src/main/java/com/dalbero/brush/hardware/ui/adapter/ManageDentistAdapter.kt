/*
 * Lists ProviderData entries as rows with an avatar, a display name, a description and a revoke
 * control. A tap on the control calls the listener registered through setOnUnLinkClickListener
 * with that row's item and position; if no listener is set, the tap does nothing.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.base.ext.getDisplayMessage
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R

import kotlinx.android.synthetic.main.layout_manage_dentist_item.view.*

class ManageDentistAdapter(context: Context) :
    BaseRecyclerViewAdapter<ProviderData, ManageDentistAdapter.ViewHolder>(context) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Callback for the revoke control; it receives the provider and the position captured when the
    // row was bound.
    interface OnUnLinkClickListener {
        fun onItemClick(item: ProviderData, position: Int)
    }

    // Stays null until setOnUnLinkClickListener is called; it is read only at tap time, so a
    // listener set after binding still handles later taps.
    private var mUnLinkClickListener: OnUnLinkClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.layout_manage_dentist_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = dataList[position]
        // An empty avatar URL falls back to the default dentist drawable; both branches set an
        // image, so a recycled row never keeps another provider's picture.
        if (model.providerAvatar.isNotEmpty()){
            holder.itemView.mDentistLogoIv.loadNetworkUrl(model.providerAvatar)
        }else{
            holder.itemView.mDentistLogoIv.setImageResource(R.drawable.icon_dentist_default)
        }
        holder.itemView.mDentistNameTv.text = model.getDisplayName()
        holder.itemView.mDentistDescriptionTv.text = model.getDisplayMessage()

        // The lambda keeps this bind's model and position and looks up mUnLinkClickListener only
        // when the view is tapped.
        holder.itemView.mRevokeTv.setThrottledOnClickListener {
            mUnLinkClickListener?.onItemClick(model, position)
        }
    }

    // Holds only one listener, so each call replaces the previous one.
    fun setOnUnLinkClickListener(listener: OnUnLinkClickListener) {
        mUnLinkClickListener = listener
    }
}
