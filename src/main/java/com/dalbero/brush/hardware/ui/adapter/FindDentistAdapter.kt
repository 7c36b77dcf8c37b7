/*
 * Binds ProviderData records into dentist rows, each showing an avatar, a display name and a
 * description taken from the model's extension functions.
 */
package com.dalbero.brush.hardware.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.ext.getDisplayMessage
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.R

import de.hdodenhof.circleimageview.CircleImageView

class FindDentistAdapter(context: Context) : BaseRecyclerViewAdapter<ProviderData, FindDentistAdapter.ViewHolder>(context) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_find_dentist_item, parent, false))
    return v
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)

    val model = dataList[position]
    // An empty avatar string falls back to the bundled default icon. Setting that icon explicitly
    // also replaces any image a recycled holder still shows from an earlier provider.
    if (model.providerAvatar.isNotEmpty()) {
      holder.itemView.findViewById<CircleImageView>(R.id.mDentistLogoIv).loadNetworkUrl(model.providerAvatar)
    } else {
      holder.itemView.findViewById<CircleImageView>(R.id.mDentistLogoIv).setImageResource(R.drawable.icon_dentist_default)
    }

    // The name and description come from the getDisplayName and getDisplayMessage extensions
    // rather than from raw fields.
    holder.itemView.findViewById<TextView>(R.id.mDentistNameTv).text = model.getDisplayName()
    holder.itemView.findViewById<TextView>(R.id.mDentistDescriptionTv).text = model.getDisplayMessage()
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
