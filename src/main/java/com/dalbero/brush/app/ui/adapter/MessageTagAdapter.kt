/*
 * Binds a list of message tags, picking each tag's background and text colour from two flags. An
 * entry marked `isFirst` uses fixed black-bordered drawables. Any other entry gets its look from
 * `tagStyle` through the tracker style extensions. In both cases a checked tag gets white text.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.R
import com.dalbero.brush.app.data.protocol.MessageTagData
import com.dalbero.brush.base.ext.loadTrackerBgStyleSelectedColorBorder
import com.dalbero.brush.base.ext.loadTrackerBgStyleUnSelectedColorBorder
import com.dalbero.brush.base.ext.loadTrackerUnselectedTextColor
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter

import kotlinx.android.synthetic.main.layout_message_tag_item.view.*

class MessageTagAdapter(context: Context) :
    BaseRecyclerViewAdapter<MessageTagData, MessageTagAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.layout_message_tag_item, parent, false)
        return ViewHolder(view)
    }

    // Every branch sets both the background and the text colour. A recycled holder therefore never
    // keeps the previous tag's style.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val entity = dataList[position]
        // For example, an unchecked first tag gets `border_corner_unselected_black_4` with
        // `text_light_dark` text. An unchecked second tag takes both colours from its own
        // `tagStyle`.
        if (entity.isFirst) {
            if (entity.isChecked) {
                holder.itemView.mContainer.setBackgroundResource(R.drawable.border_corner_selected_black_4)
                holder.itemView.mNameTv.setTextColor(mContext.resources.getColor(R.color.common_white))
            } else {
                holder.itemView.mContainer.setBackgroundResource(R.drawable.border_corner_unselected_black_4)
                holder.itemView.mNameTv.setTextColor(mContext.resources.getColor(R.color.text_light_dark))
            }
        } else {
            if (entity.isChecked) {
                holder.itemView.mContainer.loadTrackerBgStyleSelectedColorBorder(entity.tagStyle)
                holder.itemView.mNameTv.setTextColor(mContext.resources.getColor(R.color.common_white))
            } else {
                holder.itemView.mContainer.loadTrackerBgStyleUnSelectedColorBorder(entity.tagStyle)
                holder.itemView.mNameTv.loadTrackerUnselectedTextColor(entity.tagStyle)
            }
        }
        // The label is set the same way on every path, whatever the style branch.
        holder.itemView.mNameTv.text = entity.text
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}
}
