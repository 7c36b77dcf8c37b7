/*
 * Binds message rows with an avatar, title, body, sender and a relative time label. Rows come from
 * `dataList`, which the shared base adapter holds. Each field has an empty-value branch that
 * clears the view, because holders are reused and would otherwise show the previous row's content.
 * The time label is built by comparing the message time with local midnight today and midnight
 * yesterday.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.FormatterUtils

import kotlinx.android.synthetic.main.layout_message_item.view.*

import org.joda.time.DateTime

class MessagesAdapter(context: Context) :
    BaseRecyclerViewAdapter<MessageData, MessagesAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.layout_message_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Runs the base class binding first, then fills every view of the row from the entry at this
     * position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val entity = dataList[position]
        // An empty avatar URL falls back to the bundled default user icon. The fallback also stops
        // a recycled holder from keeping another sender's picture.
        if (entity.avantar.isNotEmpty()) {
            holder.itemView.mProfileImageIv.loadNetworkUrl(entity.avantar)
        } else {
            holder.itemView.mProfileImageIv.setImageResource(R.drawable.icon_default_user_blue)
        }
        if (entity.title.isNotEmpty()) {
            holder.itemView.mTitleTv.text = entity.title
        } else {
            holder.itemView.mTitleTv.text = ""
        }
        if (entity.body.isNotEmpty()) {
            holder.itemView.mContentTv.text = entity.body
        } else {
            holder.itemView.mContentTv.text = ""
        }
        if (entity.senderName.isNotEmpty()) {
            holder.itemView.mSenderTv.text = entity.senderName
        } else {
            holder.itemView.mSenderTv.text = ""
        }
        // Joda's `DateTime` string constructor parses ISO-8601 text and throws
        // `IllegalArgumentException` if `createTime` is in any other format.
        if (entity.createTime.isNotEmpty()) {
            val dateTime = DateTime(entity.createTime)
            val now = DateTime.now()
            // Local midnight in the default time zone. For example, at 10:00 on the 15th,
            // `todayStart` is 00:00 on the 15th and `yesterdayStart` is 00:00 on the 14th.
            val todayStart =
                DateTime(now.year, now.monthOfYear, now.dayOfMonth, 0, 0, 0, 0)
            val yesterdayStart = todayStart.minusDays(1)
            // Using the example above, 08:05 on the 15th shows as an hour-minute time, 21:30 on
            // the 14th shows as the yesterday label plus "21:30", and anything earlier gets the
            // full date-time format. The comparisons are strict, so a time exactly at either
            // midnight falls through to the full format.
            val text = if (dateTime.isAfter(todayStart)) {
                FormatterUtils.getHourMinuteFormatterForZoneId().print(dateTime)
            } else if (dateTime.isBefore(todayStart) && dateTime.isAfter(yesterdayStart)) {
                "${mContext.getString(R.string.yesterday)} ${
                    FormatterUtils.getHourMinuteFormatterForZoneId().print(
                        dateTime
                    )
                }"
            } else {
                FormatterUtils.dateTimeFormatterForZoneId.print(dateTime)
            }
            holder.itemView.mTimeTv.text = text
        } else {
            // Clears the label so a reused holder never shows an old time.
            holder.itemView.mTimeTv.text = ""
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}
}
