/*
 * Binds BrushActivity entries into timeline rows that show the brushing time, a sun or moon icon
 * and the duration. Whether the date labels and which divider appear depends on the previous entry
 * in dataList. Only the immediately preceding item is compared, so entries from the same day are
 * grouped only when they sit next to each other in the list.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.R
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.FormatterUtils

import kotlinx.android.synthetic.main.layout_brush_activity_item.view.*

import org.joda.time.DateTime

import timber.log.Timber

class BrushActivityAdapter(context: Context) :
    BaseRecyclerViewAdapter<BrushActivity, BrushActivityAdapter.ViewHolder>(context) {

    /**
     * Holds no fields; binding reaches the child views through itemView's synthetic properties.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.layout_brush_activity_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val model = dataList[position]

        // The first row always shows its date and neither divider.
        if (position == 0) {
            holder.itemView.mDividerAllView.visibility = View.INVISIBLE
            holder.itemView.mDividerHalfView.visibility = View.INVISIBLE

            holder.itemView.mDateTimeDayTv.visibility = View.VISIBLE
            holder.itemView.mDateTimeMonthTv.visibility = View.VISIBLE
        } else {
            val beforeModel = dataList[position - 1]
            // Compares calendar days in the DateTime default zone. For example, 08:00 and 21:00 on
            // the same day hide the second row's date and show the half divider. A new day shows
            // the date and the full divider.
            if (DateTime(beforeModel.createTime).withTimeAtStartOfDay() ==
                    DateTime(model.createTime).withTimeAtStartOfDay()
            ) {
                Timber.d("same day")
                holder.itemView.mDateTimeDayTv.visibility = View.INVISIBLE
                holder.itemView.mDateTimeMonthTv.visibility = View.INVISIBLE
                holder.itemView.mDividerAllView.visibility = View.INVISIBLE
                holder.itemView.mDividerHalfView.visibility = View.VISIBLE
            } else {
                holder.itemView.mDateTimeDayTv.visibility = View.VISIBLE
                holder.itemView.mDateTimeMonthTv.visibility = View.VISIBLE
                holder.itemView.mDividerAllView.visibility = View.VISIBLE
                holder.itemView.mDividerHalfView.visibility = View.INVISIBLE
            }
        }

        val time = DateTime(model.createTime)
        holder.itemView.mDateTimeDayTv.text = FormatterUtils.getDayFormatterForZoneId().print(time)
        holder.itemView.mDateTimeMonthTv.text = FormatterUtils.getMonthFormatterForZoneId().print(time)
        holder.itemView.mBrushTimeTv.text = FormatterUtils.getHourMinuteFormatterForZoneId().print(time)

        // The hour is parsed from the formatter's text. Only hours above 12 show the moon, so
        // 12:30 shows the sun and 13:00 shows the moon.
        val hour = FormatterUtils.getHourFormatterForZoneId().print(time).toInt()
        if (hour > 12) {
            holder.itemView.mSunOrMoonIv.setImageResource(R.drawable.icon_moon)
        } else {
            holder.itemView.mSunOrMoonIv.setImageResource(R.drawable.icon_sun)
        }

        // The raw duration value is inserted into the brushing_format string.
        holder.itemView.mBrushDurationTv.text = mContext.getString(R.string.brushing_format, model.duration)
    }
}
