/*
 * Binds a list of BrushActivity records into rows grouped by calendar day. Each row compares its
 * createTime, truncated to the start of its day, with the entries before and after it. The first
 * row of a day shows the date labels and a top divider, and later rows of that day hide them. The
 * container background gets rounded top corners, bottom corners, all corners or none, so that a
 * day's rows join into one card. Grouping only links adjacent entries, so rows from the same day
 * must sit next to each other in dataList.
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

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.hardware.R

import org.joda.time.DateTime

import timber.log.Timber

class DeleteRecordAdapter(context: Context) : BaseRecyclerViewAdapter<BrushActivity, DeleteRecordAdapter.ViewHolder>(context) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_delete_record_item, parent, false))
    return v
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val brushActivity = dataList[position]

    // Position 0 has no row before it, so it always starts a day group: it shows its date and top
    // divider and hides the half divider.
    if (position == 0) {
      holder.itemView.findViewById<View>(R.id.mTopDividerView).visibility = View.VISIBLE
      holder.itemView.findViewById<View>(R.id.mDividerHalfView).visibility = View.INVISIBLE

      holder.itemView.findViewById<TextView>(R.id.mDateTimeDayTv).visibility = View.VISIBLE
      holder.itemView.findViewById<TextView>(R.id.mDateTimeMonthTv).visibility = View.VISIBLE
    } else {
      // The code compares calendar days, not instants. For example, 08:00 and 21:00 on the same
      // date both truncate to midnight and count as the same day. Each branch sets all four views,
      // so a recycled holder keeps nothing from the row it showed before.
      val lastBrushActivity = dataList[position - 1]
      if (DateTime(lastBrushActivity.createTime).withTimeAtStartOfDay() == DateTime(brushActivity.createTime).withTimeAtStartOfDay()) {
        Timber.d("same day")
        holder.itemView.findViewById<View>(R.id.mTopDividerView).visibility = View.GONE
        // INVISIBLE, unlike GONE, keeps the space the date labels take up in the layout.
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

    // This block runs only for rows with both neighbours. Same day as the previous and next rows
    // gives square corners; same as the previous only gives a rounded bottom; same as the next
    // only gives a rounded top; neither gives a fully rounded single-row card. For example, with
    // Mon 08:00, Mon 21:00 and Tue 08:00, the middle row gets the rounded bottom.
    if (position >= 1 && position < dataList.size - 1) {
      val lastBrushActivity = dataList[position - 1]
      val nextBrushActivity = dataList[position + 1]

      val isSameDay = DateTime(lastBrushActivity.createTime).withTimeAtStartOfDay() == DateTime(brushActivity.createTime).withTimeAtStartOfDay() // 與前一筆相比，判斷是否同一天

      val isNextSameDay = DateTime(brushActivity.createTime).withTimeAtStartOfDay() == DateTime(nextBrushActivity.createTime).withTimeAtStartOfDay() // 與下一筆相比，判斷是否同一天

      when {
        isSameDay && isNextSameDay ->
          holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_no_corner_white)
        isSameDay && !isNextSameDay ->
          holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_bottom_white_6)
        !isSameDay && isNextSameDay ->
          holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_top_white_6)
        else ->
          holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_white_6)
      }
    }

    // The first row can only round its top or all of its corners. With a single entry it is a lone
    // card, and the last-row block below leaves that background as it is, because its
    // dataList.size > 1 check fails.
    if (position == 0) {
      if (dataList.size > 1) {
        val nextBrushActivity = dataList[position + 1]
        val isNextDay = DateTime(brushActivity.createTime).withTimeAtStartOfDay() == DateTime(nextBrushActivity.createTime).withTimeAtStartOfDay() // 與下一筆相比，判斷是否同一天

        when {
          isNextDay ->
            holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_top_white_6)
          else ->
            holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_white_6)
        }
      } else {
        holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_white_6)
      }
    }

    // The last row shows the bottom divider. When dataList.size is 1, this row is also position 0,
    // so both this branch and the first-row branch run for it.
    if (position == dataList.size - 1) {
      holder.itemView.findViewById<View>(R.id.mBottomDividerView).visibility = View.VISIBLE

      if (dataList.size > 1) {
        val lastBrushActivity = dataList[position - 1]
        val isSameDay = DateTime(lastBrushActivity.createTime).withTimeAtStartOfDay() == DateTime(brushActivity.createTime).withTimeAtStartOfDay() // 與前一筆相比，判斷是否同一天

        when {
          isSameDay ->
            holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_bottom_white_6)
          else ->
            holder.itemView.findViewById<RelativeLayout>(R.id.mItemContainer).setBackgroundResource(R.drawable.border_corner_white_6)
        }
      }
    } else {
      // GONE is set explicitly so that a recycled holder last bound as the final row loses its
      // bottom divider.
      holder.itemView.findViewById<View>(R.id.mBottomDividerView).visibility = View.GONE
    }

    val dateTime = DateTime(brushActivity.createTime)

    // The date labels are filled on every row, whether or not the logic above hid them.
    holder.itemView.findViewById<TextView>(R.id.mDateTimeDayTv).text = FormatterUtils.getDayFormatterForZoneId().print(dateTime)
    holder.itemView.findViewById<TextView>(R.id.mDateTimeMonthTv).text = FormatterUtils.getMonthFormatterForZoneId().print(dateTime)
    holder.itemView.findViewById<TextView>(R.id.mBrushTimeTv).text = FormatterUtils.getHourMinuteFormatterForZoneId().print(dateTime)

    // The hour is printed as text and parsed back to an integer to choose the icon. A printed 13
    // shows the moon, while 12 or any lower value shows the sun.
    val hour = FormatterUtils.getHourFormatterForZoneId().print(dateTime)

    if (Integer.parseInt(hour) > 12) {
      holder.itemView.findViewById<ImageView>(R.id.mSunOrMoonIv).setImageResource(R.drawable.icon_moon)

    } else {
      holder.itemView.findViewById<ImageView>(R.id.mSunOrMoonIv).setImageResource(R.drawable.icon_sun)
    }

    // The duration is passed as the format argument of the brushing_format string resource.
    holder.itemView.findViewById<TextView>(R.id.mBrushDurationTv).text = mContext.getString(R.string.brushing_format, brushActivity.duration)
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
