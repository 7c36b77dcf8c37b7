/*
 * Builds the two pages of a chart pager from one shared layout. Page 0 shows a bar-only chart
 * whose background image depends on the bar data's maximum Y value. Page 1 shows a
 * bar-plus-scatter chart and fills two text views with a time value. Both pages read the same
 * `chartData` field at the moment they are created, so pages made before a data change keep the
 * old data. `setData` together with `getItemPosition` returning `POSITION_NONE` makes the pager
 * rebuild both pages from the new data. Taps on either page's "away" text are routed to one
 * optional `OnMarkAwayListener`.
 */
package com.dalbero.brush.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dalbero.brush.R
import com.dalbero.brush.app.data.protocol.ChartData
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.utils.CommonUtils
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.CombinedData
import timber.log.Timber

//刷牙记录适配器
class ChartPagerAdapter(var mContext: Context) : PagerAdapter() {


    private val SCATTER_X_INTERVAL = 45f
    private val SCATTER_Y_INTERVAL = 15f
    private val SCATTER_X_PRE = 59f
    private val SCATTER_Y_GREEN = 13f
    private val SCATTER_Y_YELLOW = 11f


    private val BAR_X_PRE = 59f
    /**
     * Top of both charts' Y axes, in dp. It is converted with `dipToPx` before use, so bar heights
     * are measured against a fixed pixel height rather than the data's own range.
     */
    private val BAR_Y = 143f
    private val MAX_SCATTER_Y_GREEN = BAR_Y - SCATTER_Y_GREEN
    private val MAX_SCATTER_Y_YELLOW = BAR_Y - SCATTER_Y_YELLOW
    private val MIN_SCATTER_Y_GREEN = SCATTER_Y_GREEN
    private val MIN_SCATTER_Y_YELLOW = SCATTER_Y_YELLOW


    /**
     * Stores the data without calling `notifyDataSetChanged`, so only pages created after this
     * call use it. Use `setData` when visible pages must refresh.
     */
    fun setChartData(chartData: ChartData?) {
        this.chartData = chartData
    }

    fun getChartData(): ChartData? = this.chartData

    /**
     * Shared by both pages and read only inside `instantiateItem`. When it is null, both charts
     * get an empty `CombinedData`, and the background image is left as the layout defines it.
     */
    private var chartData: ChartData? = null


    /**
     * Besides storing the data, this triggers `notifyDataSetChanged`. Because `getItemPosition`
     * returns `POSITION_NONE`, the pager then destroys and re-instantiates every page with the new
     * data.
     */
    fun setData(sources: ChartData) {
        this.chartData = sources
        notifyDataSetChanged()
    }


    /**
     * `instantiateItem` returns the inflated page view itself as its key object, so a plain
     * equality check identifies the page.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Fixed at two pages, matching the two branches in `instantiateItem`: 0 is the bar chart and 1
     * is the combined chart.
     */
    override fun getCount(): Int {
        return 2
    }

    /**
     * Both pages inflate the same layout and hide the container that belongs to the other page.
     * The chart is then configured as fixed and non-interactive, with hidden axes, legend and
     * description, before data is attached and `invalidate` forces a redraw.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without a parent so that it can be attached explicitly with
        // `container.addView` at the end.
        val v: View = LayoutInflater.from(mContext).inflate(R.layout.layout_chart_item, null)
        when (position) {
            0 -> {//bar chart
                Timber.d("draw bar chart")
                v.findViewById<LinearLayout>(R.id.mBarChartContainer).visibility = View.VISIBLE
                v.findViewById<LinearLayout>(R.id.mCombinedChartContainer).visibility = View.GONE
                // Each page has its own "away" text view, but both forward to the same listener.
                // If no listener is set, the click does nothing.
                v.findViewById<TextView>(R.id.mBarChartAwayTv).setThrottledOnClickListener {
                    onMarkAwayListener?.onMarkAway()
                }
                /***************bar chart start*****************/
                //hidden the description
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).description.isEnabled = false
                //disable pinch zoom
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).setPinchZoom(false)
                // The X range is pinned to 0..350 dp in pixels and the Y range to 0..`BAR_Y` dp in
                // pixels, so entries are placed against fixed screen-sized scales. With a density
                // of 2.0, `BAR_Y` becomes 286 px.
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).xAxis.axisMaximum = dipToPx(350f).toFloat()
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).axisLeft.axisMaximum = dipToPx(BAR_Y).toFloat()
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).axisRight.axisMaximum = dipToPx(BAR_Y).toFloat()
                //draw the background without shadows
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).setDrawGridBackground(false)
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).setDrawBarShadow(false)
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).setHighlightFullBarEnabled(false)
                //disable touch interaction
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).setTouchEnabled(false)
                //rendering order
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).drawOrder = arrayOf(
                    CombinedChart.DrawOrder.BAR
                )
                //axis
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).axisRight.apply {
                    setDrawGridLines(false)
                    axisMinimum = 0f
                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).axisLeft.apply {
                    setDrawGridLines(false)
                    axisMinimum = 0f
                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).xAxis.apply {
                    this.position = XAxis.XAxisPosition.BOTTOM
                    setDrawGridLines(false)
                    isEnabled = false
                    setDrawLabels(false)
                    axisMinimum = 0f
                    granularity = 1f

                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).apply {
                    axisLeft.setDrawGridLines(false)
                    axisLeft.isEnabled = false
                    axisLeft.setDrawLabels(false)
                    axisRight.setDrawGridLines(false)
                    axisRight.isEnabled = false
                    axisRight.setDrawLabels(false)
                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).legend.isEnabled = false
                // Animates the bars growing vertically over 500 ms.
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).animateY(500)
                //data
                var combinedData = CombinedData()
                // Only the bar data is attached here, so this page draws bars alone, matching the
                // BAR-only draw order.
                chartData?.let {
                    //需画出的数据
                    combinedData.setData(it.barEntryData.barData)
                }

                // Picks the background artwork from the data's maximum Y. Empty bar data falls
                // back to the 120 artwork. Any maximum not listed in `setBarChartBg` leaves the
                // image unchanged.
                chartData?.let {
                    if (it.barEntryData.isEmpty) {
                        setBarChartBg(v, 120)
                    } else setBarChartBg(v, it.barEntryData.maxY)
                }

                v.findViewById<CombinedChart>(R.id.mCombinedChart2).data = combinedData
                v.findViewById<CombinedChart>(R.id.mCombinedChart2).invalidate()
                /***************bar chart end*****************/
            }

            1 -> {//combined chart
                Timber.d("draw combined chart")
                v.findViewById<LinearLayout>(R.id.mBarChartContainer).visibility = View.GONE
                v.findViewById<LinearLayout>(R.id.mCombinedChartContainer).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.mCombinedChartAwayTv).setThrottledOnClickListener {
                    onMarkAwayListener?.onMarkAway()
                }
                //hidden the description
                v.findViewById<CombinedChart>(R.id.mCombinedChart).description.isEnabled = false
                //disable pinch zoom
                v.findViewById<CombinedChart>(R.id.mCombinedChart).setPinchZoom(false)
                v.findViewById<CombinedChart>(R.id.mCombinedChart).xAxis.axisMaximum = dipToPx(350f).toFloat()
                v.findViewById<CombinedChart>(R.id.mCombinedChart).axisLeft.axisMaximum = dipToPx(BAR_Y).toFloat()
                v.findViewById<CombinedChart>(R.id.mCombinedChart).axisRight.axisMaximum = dipToPx(BAR_Y).toFloat()
                //draw the background without shadows
                v.findViewById<CombinedChart>(R.id.mCombinedChart).setDrawGridBackground(false)
                v.findViewById<CombinedChart>(R.id.mCombinedChart).setDrawBarShadow(false)
                v.findViewById<CombinedChart>(R.id.mCombinedChart).setHighlightFullBarEnabled(false)
                //disable touch interaction
                v.findViewById<CombinedChart>(R.id.mCombinedChart).setTouchEnabled(false)
                //rendering order
                v.findViewById<CombinedChart>(R.id.mCombinedChart).drawOrder = arrayOf(
                    CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.SCATTER
                )
                //axis
                v.findViewById<CombinedChart>(R.id.mCombinedChart).axisRight.apply {
                    setDrawGridLines(false)
                    axisMinimum = 0f
                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart).axisLeft.apply {
                    setDrawGridLines(false)
                    axisMinimum = 0f
                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart).xAxis.apply {
                    this.position = XAxis.XAxisPosition.BOTTOM
                    setDrawGridLines(false)
                    isEnabled = false
                    setDrawLabels(false)
                    axisMinimum = 0f
                    granularity = 1f

                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart).apply {
                    axisLeft.setDrawGridLines(false)
                    axisLeft.isEnabled = false
                    axisLeft.setDrawLabels(false)
                    axisRight.setDrawGridLines(false)
                    axisRight.isEnabled = false
                    axisRight.setDrawLabels(false)
                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart).legend.isEnabled = false
                v.findViewById<CombinedChart>(R.id.mCombinedChart).animateY(500)
                //data
                var combinedData = CombinedData()
                // Repeats the draw order set above: bars are drawn first, and scatter points are
                // drawn over them.
                v.findViewById<CombinedChart>(R.id.mCombinedChart).drawOrder = arrayOf(
                    CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.SCATTER
                )
                // This is null only when `chartData` is null, which is the case the fallback to
                // 120 below covers.
                val barChartData = chartData?.combinedBarChartData
                chartData?.let {
                    // `CombinedData.setData` has an overload for each data type, so bar data and
                    // scatter data are stored side by side instead of replacing each other.
                    combinedData.setData(it.combinedBarChartData.barData)
                    combinedData.setData(it.combinedBarChartData.scatterData)
                }
                v.findViewById<CombinedChart>(R.id.mCombinedChart).data = combinedData
                v.findViewById<CombinedChart>(R.id.mCombinedChart).invalidate()

                //wipe time display
                val maxTimer = if(chartData!=null && barChartData!=null) barChartData.maxTimer else 120
                // The format strings are resolved through the application context rather than
                // `mContext`. The adapter's context is used only for inflating views.
                v.findViewById<TextView>(R.id.mInfo1Tv).text = BaseApplication.context.getString(R.string.brush_success_format,maxTimer)
                v.findViewById<TextView>(R.id.mInfo2Tv).text = BaseApplication.context.getString(R.string.brush_fail_format,maxTimer)

            }
        }


        // `PagerAdapter` requires `instantiateItem` to add the page to the container itself.
        // `destroyItem` undoes this step.
        container.addView(v)

        return v
    }

    /**
     * dp to px
     */
    private fun dipToPx(dpValue: Float): Int {
        // Converts dp to px by multiplying by the display density and rounding half up through
        // truncation. For example, 350 dp at a density of 1.5 gives 525.5, which truncates to 525
        // px.
        var scale = BaseApplication.context.getResources().getDisplayMetrics().density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * set bar chart background
     */
    private fun setBarChartBg(view: View, timeDuration: Int) {
        // Only the exact values 120, 180, 240, 360, 480 and 720 select an image, and there is no
        // else branch. For each value, the Chinese artwork is chosen when the build flavor is CN
        // or the language is Chinese; otherwise the English artwork is used.
        when (timeDuration) {
            120 -> {
                if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_120_new_cn)
                } else
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_120_new_en)
            }
            180 -> {
                if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_180_new_cn)
                } else
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_180_new_en)
            }
            240 -> {
                if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_240_new_cn)
                } else
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_240_new_en)
            }
            360 -> {
                if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_360_new_cn)
                } else
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_360_new_en)
            }
            480 -> {
                if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_480_new_cn)
                } else
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_480_new_en)
            }
            720 -> {
                if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_720_new_cn)
                } else
                    view.findViewById<ImageView>(R.id.mBarChartBgIv).setImageResource(R.drawable.image_bar_chart_background_720_new_en)
            }
        }
    }




    /**
     * Reports every page as changed, so each `notifyDataSetChanged` removes and rebuilds both
     * pages instead of reusing them.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key object is the page view returned by `instantiateItem`, so the cast to `View`
        // holds.
        container.removeView(obj as View)

    }

    /**
     * This field is read each time a click happens, not copied into the click handlers. A listener
     * set after the pages are created therefore still receives taps from existing pages.
     */
    private var onMarkAwayListener: OnMarkAwayListener? = null

    interface OnMarkAwayListener {
        fun onMarkAway()
    }

    /**
     * This replaces any previous listener. Only one receiver exists for both pages' "away" taps.
     */
    fun setOnMarkAwayListener(onMarkAwayListener: OnMarkAwayListener) {
        this.onMarkAwayListener = onMarkAwayListener
    }


}
