/*
 * Base adapter that keeps the rows in dataList and wires each bound row to the optional click
 * listener. Subclasses bind their own views. Clicks work only in subclasses that call
 * super.onBindViewHolder.
 */
package com.dalbero.brush.base.ui.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Base RecyclerView adapter: holds the data list and hands item clicks to its listener.
 */
abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(protected val mContext: Context) :
        RecyclerView.Adapter<VH>() {

    var dataList: MutableList<T> = mutableListOf()

    private var mItemClickListener: OnItemClickListener<T>? = null

    fun setData(sources: List<T>) {
        // Copies the list, so later changes to sources do not reach the adapter.
        dataList = sources.toMutableList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time, so a row that has moved since binding reports
            // its current index.
            mItemClickListener?.onItemClick(dataList[holder.adapterPosition], holder.adapterPosition)
        }
    }

    override fun getItemCount() = dataList.size

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        mItemClickListener = listener
    }

    interface OnItemClickListener<T> {
        fun onItemClick(item: T, position: Int)
    }
}
