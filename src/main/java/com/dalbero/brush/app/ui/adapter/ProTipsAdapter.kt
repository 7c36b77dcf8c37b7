/*
 * Binds ProfileTips items to tip cards. Each row shows the item's title and content and one of two
 * illustrations. The holder keeps no view references, so onBindViewHolder looks up each view by id
 * on every bind.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.ProfileTips
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter

class ProTipsAdapter(context: Context) : BaseRecyclerViewAdapter<ProfileTips, ProTipsAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_pro_tips_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.mTipTitleTv).text = item.title
        // The image depends only on where the row sits, not on its content. Even positions (0, 2,
        // 4...) get image_tip_1 and odd positions get image_tip_2, so neighbouring cards always
        // alternate.
        if (position % 2 == 0) {
            holder.itemView.findViewById<ImageView>(R.id.mTipIv).setImageResource(R.drawable.image_tip_1)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.mTipIv).setImageResource(R.drawable.image_tip_2)
        }
        holder.itemView.findViewById<TextView>(R.id.mTipContentTv).text = item.content
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
