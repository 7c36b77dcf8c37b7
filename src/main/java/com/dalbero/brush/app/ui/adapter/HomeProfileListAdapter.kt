/*
 * Binds each ProfileSensorWeekData in the base adapter's dataList to one home-list row. Each row
 * shows the profile name and photo, a background colour pair picked from the sensor's TagStyle, a
 * rank percentage, a relative last-activity time, a tip, weekly goal progress with its reward
 * line, and the week's brushing count and average duration. onCreateViewHolder inflates
 * layout_home_list_item, and onBindViewHolder reaches every child view through the synthetic
 * properties on itemView. moveItem swaps the index fields of two entries in the same dataList and
 * passes the whole list to ReorderUtils.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalbero.brush.R
import com.dalbero.brush.app.data.protocol.ProfileSensorWeekData
import com.dalbero.brush.app.utils.ReorderUtils
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.ext.getAveDuration
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.FormatterUtils

import kotlinx.android.synthetic.main.layout_home_list_item.view.*

import kotlin.math.roundToInt

import org.joda.time.DateTime

import timber.log.Timber

class HomeProfileListAdapter(context: Context) : BaseRecyclerViewAdapter<ProfileSensorWeekData, HomeProfileListAdapter.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeProfileListAdapter.ViewHolder {
        // Inflates with attachToRoot false so that RecyclerView can attach the row itself, while
        // parent still supplies the layout params.
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holds no fields, because each child view is looked up on itemView through the synthetic
     * layout import each time a row is bound.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        /**
         * position comes from RecyclerView and must be a valid index into dataList, or the lookup
         * throws.
         */
        val model = dataList[position]

        /**
         * Rows are recycled, so every path here sets the notification visibility and both
         * container backgrounds. Otherwise a row could keep the colours or banner of whatever
         * profile it showed before. A missing sensor shows the banner and falls back to the
         * dark/light blue3 pair.
         */
        if (model.sensorData == null) {
            holder.itemView.mNotificationContainer.visibility = View.VISIBLE
            holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_blue3_6)
            holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_blue3_6)
        } else {
            holder.itemView.mNotificationContainer.visibility = View.GONE
            // Each style maps to a dark drawable for the rank container and the matching light
            // drawable for the profile container. Styles that share a colour are grouped in one
            // branch. Any style not listed falls through to the same blue3 pair as DEFAULT.
            when (model.sensorData!!.style) {
                TagStyle.DEFAULT -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_blue3_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_blue3_6)
                }
                TagStyle.FLAMINGO -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_pink_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_pink_6)
                }
                TagStyle.UNICORN -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_purple_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_purple_6)
                }
                TagStyle.CAR, TagStyle.PEACE, TagStyle.PRO0, TagStyle.FOXCREAM, TagStyle.PRO1 -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_blue3_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_blue3_6)
                }
                TagStyle.PEACOCK, TagStyle.NFL, TagStyle.PRO2 -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_green2_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_green2_6)
                }
                TagStyle.ORANGE, TagStyle.BASEBALL, TagStyle.PRO4 -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_orange_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_orange_6)
                }
                TagStyle.PANDA, TagStyle.DRAGON -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_black_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_black_6)
                }
                TagStyle.ASTRONAUT, TagStyle.PENGUIN, TagStyle.FLAG -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_blue1_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_blue1_6)
                }
                TagStyle.HEART -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_red_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_red_6)
                }
                TagStyle.TRUCK, TagStyle.SURFING, TagStyle.PRO3 -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_yellow_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_yellow_6)
                }
                else -> {
                    holder.itemView.mProfileRankContainer.setBackgroundResource(R.drawable.tag_item_background_dark_blue3_6)
                    holder.itemView.mProfileContainer.setBackgroundResource(R.drawable.tag_item_background_light_blue3_6)
                }
            }
        }

        /**
         * An empty first name shows the R.string.none text instead of leaving the label blank.
         */
        if (model.profileData.firstName.isNotEmpty()) {
            holder.itemView.mProfileNameTv.text = model.profileData.firstName
        } else {
            holder.itemView.mProfileNameTv.text = mContext.getString(R.string.none)
        }

        /**
         * With no image URL a bundled default avatar is set, which also replaces any photo left
         * over from a recycled row.
         */
        if (model.profileData.profileImageUrl.isNotEmpty()) {
            holder.itemView.mProfileLogoIv.loadNetworkUrl(model.profileData.profileImageUrl)
        } else {
            holder.itemView.mProfileLogoIv.setImageResource(R.drawable.icon_default_user_blue)
        }


        // Rank
        if (model.profileData.rankScore == null) {
            holder.itemView.mTopTitleTv.text = "排名"
            holder.itemView.mTopTv.text = "--"
        } else if (model.profileData.rankScore != 0.0) {
            // A score of 0.5 or more is shown as a top percentage, 100 − score×100 rounded. For
            // example, 0.87 gives 13%. Scores below 0.5, including negatives, get the other title
            // and a fixed 50%. A null score or exactly 0.0 shows "--".
            if (model.profileData.rankScore!! >= 0.5) {
                holder.itemView.mTopTitleTv.text = "排名"
                // Scores above 1 would give a negative percentage, so they are shown as 1%.
                if (model.profileData.rankScore!! > 1) {
                    holder.itemView.mTopTv.text = "1%"
                } else {
                    // A score very close to 1, such as 0.996, rounds to 0 (100 − 99.6 = 0.4). That
                    // would display 0%, so it is raised to 1%.
                    if ((100 - model.profileData.rankScore!! * 100).roundToInt() == 0) {
                        holder.itemView.mTopTv.text = "1%"
                    } else {
                        holder.itemView.mTopTv.text = "${(100 - model.profileData.rankScore!! * 100).roundToInt()}%"
                    }
                }
            } else {
                holder.itemView.mTopTitleTv.text = "低于"
                holder.itemView.mTopTv.text = "50%"
            }
        } else {
            holder.itemView.mTopTitleTv.text = "排名"
            holder.itemView.mTopTv.text = "--"
        }




        // Last activity time
        if (model.profileData.lastActivityTime.isNotEmpty()) {
            // The Joda DateTime(Object) constructor parses the string as ISO-8601 and throws if
            // the text does not parse.
            val dataTime = DateTime(model.profileData.lastActivityTime)
            val currentDateTime = DateTime.now()
            // Builds local midnight of the current day in the default time zone. today_end and
            // yesterday_start are one day after and one day before it.
            val today_start = DateTime(
                    currentDateTime.year,
                    currentDateTime.monthOfYear,
                    currentDateTime.dayOfMonth,
                    0,
                    0,
                    0)
            val today_end = today_start.plusDays(1)
            val yesterday_start = today_start.minusDays(1)
            when {
                // Both bounds are strict. A timestamp exactly at midnight today matches neither
                // the today nor the yesterday branch, so it is printed with the full date
                // formatter.
                dataTime.isAfter(today_start) && dataTime.isBefore(today_end) -> {
                    holder.itemView.mEventTimeTv.text = "${mContext.getString(R.string.today)} ${FormatterUtils.getHourMinuteFormatterForZoneId().print(dataTime)}"
                }
                dataTime.isAfter(yesterday_start) && dataTime.isBefore(today_start) -> {
                    holder.itemView.mEventTimeTv.text = "${mContext.getString(R.string.yesterday)} ${FormatterUtils.getHourMinuteFormatterForZoneId().print(dataTime)}"
                }
                else -> {
                    holder.itemView.mEventTimeTv.text = "${FormatterUtils.dateTimeFormatterForZoneId.print(dataTime)}"
                }

            }
        } else {
            holder.itemView.mEventTimeTv.text = mContext.getString(R.string.no_recent_activity)
        }

        // Tips
        if (model.profileData.tips?.isNotEmpty() == true) {
            holder.itemView.mTipTv.text = model.profileData.tips!![0].title
        } else {
            holder.itemView.mTipTv.text = mContext.getString(R.string.tip_1)
        }

        // Goals
        if (model.weekActivityData != null && model.weekActivityData!!.goal != null) {
            val goalCount = model.weekActivityData!!.goal!!.count
            val goalAverage = model.weekActivityData!!.goal!!.avgDuration
            val meetGoal = model.weekActivityData!!.meetGoal
            holder.itemView.mGoalCountTv.text = "/$goalCount"
            holder.itemView.mGoalDurationTv.text = "/$goalAverage${mContext.getString(R.string.sec)}"
            // A non-zero allowance takes priority over customGoal. customGoal is used only when
            // allowance is 0, and the no-allowance text only when both are unset.
            if (model.weekActivityData!!.goal!!.allowance != 0) { // allowance goal
                holder.itemView.mRewardTv.text = "奖励: ${mContext.getString(R.string.weekly_allowance)}"
                val allowance = model.weekActivityData!!.goal!!.allowance
                // The allowance path needs only a non-null list. An empty list gives count 0 and
                // so ratioCount 0, while the custom-goal path below requires a non-empty list.
                if (model.weekActivityData!!.activityList != null) {
                    val count = model.weekActivityData!!.activityList!!.size
                    val average = model.weekActivityData!!.getAveDuration()
                    // Both ratios are percentages of the goal, worked in Double. For example, 7
                    // sessions against a goal of 14 gives 50.0, and an average of 90 s against a
                    // goal of 120 gives 75.0.
                    val ratioCount = (count * 100 / goalCount.toDouble())
                    val ratioTime = (average * 100 / goalAverage.toDouble())

                    // meetGoal forces a full bar regardless of the ratios. Otherwise the smaller
                    // of the two ratios drives the bar, capped at 100. With the 50 and 75 above,
                    // the bar shows 50. An allowance of 10 then shows 5 out of 10, since 10×50/100
                    // = 5.
                    when {
                        meetGoal -> {
                            holder.itemView.mProgressBar.progress = 100
                            holder.itemView.mRewardTargetTv.text = "${mContext.getString(R.string.money_short)}${allowance}/${mContext.getString(R.string.money_short)}$allowance"
                        }
                        // When ratioCount is the smaller value it is used, and it is clamped to
                        // 100 before being shown.
                        ratioCount < ratioTime -> { // dur wins
                            if (ratioCount < 100) {
                                holder.itemView.mProgressBar.progress = ratioCount.roundToInt()
                                holder.itemView.mRewardTargetTv.text = "${mContext.getString(R.string.money_short)}${(allowance * ratioCount / 100).roundToInt()}/${mContext.getString(R.string.money_short)}$allowance"
                            } else {
                                holder.itemView.mProgressBar.progress = 100
                                holder.itemView.mRewardTargetTv.text = "${mContext.getString(R.string.money_short)}${allowance}/${mContext.getString(R.string.money_short)}$allowance"
                            }
                        }
                        // This branch is reached when ratioTime is less than or equal to
                        // ratioCount, so ratioTime is the smaller value and below 100.
                        ratioTime < 100 -> { // cnt wins
                            holder.itemView.mProgressBar.progress = ratioTime.roundToInt()
                            holder.itemView.mRewardTargetTv.text = "${mContext.getString(R.string.money_short)}${(allowance * ratioTime / 100).roundToInt()}/${mContext.getString(R.string.money_short)}$allowance"
                        }
                        else -> {
                            holder.itemView.mProgressBar.progress = 100
                            holder.itemView.mRewardTargetTv.text = "${mContext.getString(R.string.money_short)}${allowance}/${mContext.getString(R.string.money_short)}$allowance"
                        }
                    }


                } else {
                    // With no activity list, the bar is reset and the earned amount shows 0
                    // against the full allowance.
                    holder.itemView.mProgressBar.progress = 0
                    holder.itemView.mRewardTargetTv.text = "${mContext.getString(R.string.money_short)}0/${mContext.getString(R.string.money_short)}$allowance"
                }

            } else if (model.weekActivityData!!.goal!!.customGoal.isNotEmpty()) { // custom goal
                holder.itemView.mRewardTv.text = "奖励: ${model.weekActivityData!!.goal!!.customGoal}"
                if (model.weekActivityData!!.activityList != null && model.weekActivityData!!.activityList!!.isNotEmpty()) {
                    val count = model.weekActivityData!!.activityList!!.size
                    val average = model.weekActivityData!!.getAveDuration()
                    val ratioCount = (count * 100 / goalCount.toDouble())
                    val ratioTime = (average * 100 / goalAverage.toDouble())

                    // For example, ratios of 50 and 75 give a bar at 50 and the text "50/100".
                    // Ratios of 120 and 110 both pass 100, so the text is "100/100".
                    when {
                        meetGoal -> {
                            holder.itemView.mProgressBar.progress = 100
                            holder.itemView.mRewardTargetTv.text = "100/100"
                        }
                        ratioCount < ratioTime -> { // dur wins
                            if (ratioCount < 100) {
                                holder.itemView.mProgressBar.progress = ratioCount.roundToInt()
                                holder.itemView.mRewardTargetTv.text = "${ratioCount.roundToInt()}/100"
                            } else {
                                holder.itemView.mProgressBar.progress = 100
                                holder.itemView.mRewardTargetTv.text = "100/100"
                            }

                        }
                        ratioTime < 100 -> { // cnt wins
                            holder.itemView.mProgressBar.progress = ratioTime.roundToInt()
                            holder.itemView.mRewardTargetTv.text = "${ratioTime.roundToInt()}/100"
                        }
                        else -> {
                            holder.itemView.mProgressBar.progress = 100
                            holder.itemView.mRewardTargetTv.text = "100/100"
                        }
                    }


                } else {
                    // A null or empty activity list resets the progress to zero.
                    holder.itemView.mRewardTargetTv.text = "0/100"
                    holder.itemView.mProgressBar.progress = 0
                }
            } else { // no allowance
                // The reward target text is cleared and the bar reset so that a recycled row shows
                // no stale progress.
                holder.itemView.mRewardTv.text = mContext.getString(R.string.no_allowance)
                holder.itemView.mRewardTargetTv.text = ""
                holder.itemView.mProgressBar.progress = 0
            }

        } else {
            holder.itemView.mGoalCountTv.text = "/14"
            holder.itemView.mGoalDurationTv.text = mContext.getString(R.string.brush_avg_default_duration)
            holder.itemView.mRewardTv.text = mContext.getString(R.string.no_allowance)
            holder.itemView.mRewardTargetTv.text = ""
            holder.itemView.mProgressBar.progress = 0
        }

        /**
         * This runs separately from the goal block, so the count and average appear whenever week
         * data has activities, even if no goal is set. Otherwise both fields show the
         * default_slash text.
         */
        if (model.weekActivityData != null) {
            if (model.weekActivityData!!.activityList != null && model.weekActivityData!!.activityList!!.isNotEmpty()) {
                holder.itemView.mBrushCountTv.text = "${model.weekActivityData!!.activityList!!.size}"
                // The average comes from the getAveDuration extension on the week data. It is the
                // same value the goal ratios above divide by goalAverage.
                holder.itemView.mBrushDurationTv.text = "${model.weekActivityData!!.getAveDuration()}"
            } else {
                holder.itemView.mBrushCountTv.text = mContext.getString(R.string.default_slash)
                holder.itemView.mBrushDurationTv.text = mContext.getString(R.string.default_slash)
            }
        } else {
            holder.itemView.mBrushCountTv.text = mContext.getString(R.string.default_slash)
            holder.itemView.mBrushDurationTv.text = mContext.getString(R.string.default_slash)
        }

    }

    /**
     * from and to must both be valid indices into dataList, or the lookup throws. Only the two
     * index fields are swapped, and the items stay at their list positions. The full list is then
     * passed to ReorderUtils.setOrderList.
     */
    fun moveItem(from: Int, to: Int) {
        Timber.d("Move $from, $to")
        dataList[from].index = to
        dataList[to].index = from
        ReorderUtils.setOrderList(dataList)
    }

}
