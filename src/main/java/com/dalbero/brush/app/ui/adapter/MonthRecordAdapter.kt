/*
 * Shows a list of BrushActivity records as month-record rows, grouping records from the same
 * calendar day into one visual card. For each position, onBindViewHolder compares the item's
 * createTime, cut to the start of the day, with its neighbours in dataList. The previous neighbour
 * decides whether the day/month header and the top divider show. Both neighbours decide which
 * rounded-corner background the row gets, so the list must keep each day's records next to each
 * other. The date, time, sun-or-moon icon and duration text are then filled in from the item.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.FormatterUtils
import org.joda.time.DateTime
import timber.log.Timber

class MonthRecordAdapter(context: Context) : BaseRecyclerViewAdapter<BrushActivity, MonthRecordAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater
                .from(mContext)
                .inflate(R.layout.layout_month_record_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList[position]
        // The first row has no previous record, so it always opens a day group with its header
        // shown. Every branch sets all four views, because recycled holders keep the visibility
        // from their last binding.
        if (position == 0) {
            holder.itemView.findViewById<View>(R.id.mTopDividerView).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.mDividerHalfView).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.mDateTimeDayTv).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.mDateTimeMonthTv).visibility = View.VISIBLE
        } else {
            val lastItem = dataList[position - 1]
            // Both times are cut to midnight in the DateTime's zone. For example, 08:00 and 21:30
            // on one date compare equal, while 23:59 and 00:01 the next day do not.
            if (DateTime(lastItem.createTime).withTimeAtStartOfDay() == DateTime(item.createTime).withTimeAtStartOfDay()) {
                Timber.d("same day")
                holder.itemView.findViewById<View>(R.id.mTopDividerView).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.mDateTimeDayTv).visibility = View.INVISIBLE
                holder.itemView.findViewById<TextView>(R.id.mDateTimeMonthTv).visibility = View.INVISIBLE
                holder.itemView.findViewById<View>(R.id.mDividerHalfView).visibility = View.VISIBLE
            } else {
                Timber.d("not same day")
                holder.itemView.findViewById<View>(R.id.mTopDividerView).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.mDateTimeDayTv).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.mDateTimeMonthTv).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.mDividerHalfView).visibility = View.INVISIBLE
            }
        }
        // This block handles middle rows only; the first and last rows lack a neighbour on one
        // side and are handled below. Same day on both sides gives no corners. Same day only with
        // the previous row gives bottom corners, which close the group. Same day only with the
        // next row gives top corners, which open it. Neither gives all corners, for a lone record.
        if (position in 1 until dataList.size - 1) {
            val lastItem = dataList[position - 1]
            val nextItem = dataList[position + 1]
            val sameDayWithLastItem = DateTime(lastItem.createTime).withTimeAtStartOfDay() == DateTime(item.createTime).withTimeAtStartOfDay()
            val sameDayWithNextItem = DateTime(item.createTime).withTimeAtStartOfDay() == DateTime(nextItem.createTime).withTimeAtStartOfDay()
            if (sameDayWithLastItem && sameDayWithNextItem) {
                holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                        .setBackgroundResource(R.drawable.border_no_corner_white)
            } else if (sameDayWithLastItem && !sameDayWithNextItem) {
                holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                        .setBackgroundResource(R.drawable.border_corner_bottom_white_6)
            } else if (!sameDayWithLastItem && sameDayWithNextItem) {
                holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                        .setBackgroundResource(R.drawable.border_corner_top_white_6)
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                        .setBackgroundResource(R.drawable.border_corner_white_6)
            }
        }
        // In a one-item list, position 0 is also the last position. This block gives it the fully
        // rounded background, and the last-row block below leaves it unchanged because it needs
        // more than one item.
        if (position == 0) {
            if (dataList.size > 1) {
                val nextItem = dataList[position + 1]
                val sameDayWithNextItem = DateTime(item.createTime).withTimeAtStartOfDay() == DateTime(nextItem.createTime).withTimeAtStartOfDay()
                if (sameDayWithNextItem) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                            .setBackgroundResource(R.drawable.border_corner_top_white_6)
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                            .setBackgroundResource(R.drawable.border_corner_white_6)
                }
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                        .setBackgroundResource(R.drawable.border_corner_white_6)
            }
        }
        // The bottom divider shows only under the final row and is hidden everywhere else. Setting
        // it both ways keeps recycled holders from showing a stale divider.
        if (position == dataList.size - 1) {
            holder.itemView.findViewById<View>(R.id.mBottomDividerView).visibility = View.VISIBLE
            if (dataList.size > 1) {
                val lastItem = dataList[position - 1]
                val sameDayWithLastItem = DateTime(lastItem.createTime).withTimeAtStartOfDay() == DateTime(item.createTime).withTimeAtStartOfDay()
                if (sameDayWithLastItem) {
                    holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                            .setBackgroundResource(R.drawable.border_corner_bottom_white_6)
                } else {
                    holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer)
                            .setBackgroundResource(R.drawable.border_corner_white_6)
                }
            }
        } else {
            holder.itemView.findViewById<View>(R.id.mBottomDividerView).visibility = View.GONE
        }
        // The day and month labels are filled even when they are INVISIBLE, so a header shows
        // correct text as soon as a later bind makes it visible.
        val dt = DateTime(item.createTime)
        holder.itemView.findViewById<TextView>(R.id.mDateTimeDayTv).text = FormatterUtils.getDayFormatterForZoneId().print(dt)
        holder.itemView.findViewById<TextView>(R.id.mDateTimeMonthTv).text = FormatterUtils.getMonthFormatterForZoneId().print(dt)
        holder.itemView.findViewById<TextView>(R.id.mBrushTimeTv).text = FormatterUtils.getHourMinuteFormatterForZoneId().print(dt)
        // The printed hour is parsed as an integer, and only values above 12 pick the moon icon.
        // For example, "12" gives the sun and "13" gives the moon. A non-numeric string makes
        // parseInt throw NumberFormatException.
        val hour = FormatterUtils.getHourFormatterForZoneId().print(dt)
        if (Integer.parseInt(hour) > 12) {
            holder.itemView.findViewById<ImageView>(R.id.mSunOrMoonIv).setImageResource(R.drawable.icon_moon)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.mSunOrMoonIv).setImageResource(R.drawable.icon_sun)
        }
        // The item's duration is passed as the format argument of the brushing_format string.
        holder.itemView.findViewById<TextView>(R.id.mBrushDurationTv).text = mContext.getString(R.string.brushing_format, item.duration)
    }

    /**
     * The holder stores no view references, so each bind looks up every view by id again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
