/*
 * Shows one brushing profile's detail screen: tracker status, buzzer timer, weekly goal progress,
 * a radar chart of six scores, pro tips, the week's activity list and a two-page chart pager.
 * Profile, optional tracker and one week's activity data arrive as intent extras, and onResume
 * replaces profile and tracker with the copies held in GlobalCache. Network work goes through
 * mPresenter, and its results come back through the HomeProfileDetailView callbacks, which redraw
 * the week views. mWeekActivityData is the week on screen and mCurrentWeekActivityData is the
 * current calendar week; setUpWeekSummary compares them and redraws summary, charts and list
 * together. Chart geometry is worked out in dp from the constants at the end of the class and
 * turned into pixels by dipToPx.
 */
package com.dalbero.brush.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.aigestudio.wheelpicker.WheelPicker
import com.dalbero.brush.R
import com.dalbero.brush.app.common.AppConstants
import com.dalbero.brush.app.data.protocol.BarEntryData
import com.dalbero.brush.app.data.protocol.BrushBarChartData
import com.dalbero.brush.app.data.protocol.ChartData
import com.dalbero.brush.app.data.protocol.CombinedChartData
import com.dalbero.brush.app.injection.component.DaggerAppModuleComponent
import com.dalbero.brush.app.presenter.HomeProfileDetailPresenter
import com.dalbero.brush.app.presenter.view.HomeProfileDetailView
import com.dalbero.brush.app.ui.adapter.BrushActivityAdapter
import com.dalbero.brush.app.ui.adapter.ChartPagerAdapter
import com.dalbero.brush.app.ui.adapter.ProTipsAdapter
import com.dalbero.brush.app.ui.fragment.LearnScoringMetricsBottomSheetDialogFragment
import com.dalbero.brush.app.ui.fragment.ManageGoalBottomSheetDialogFragment
import com.dalbero.brush.app.ui.fragment.ProTipsBottomSheetDialogFragment
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.ProfileTips
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.TagStyle
import com.dalbero.brush.base.data.protocol.ToothBrushType
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.ext.getAveDuration
import com.dalbero.brush.base.ext.getBatteryDisplay
import com.dalbero.brush.base.ext.getDisplayName
import com.dalbero.brush.base.ext.loadNetworkUrl
import com.dalbero.brush.base.ext.loadTrackerBgImage
import com.dalbero.brush.base.ext.loadTrackerStyle
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.utils.CommonUtils
import com.dalbero.brush.base.utils.DateUtils
import com.dalbero.brush.base.utils.FormatterUtils
import com.dalbero.brush.base.utils.TempUtils
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.ui.activity.ProfileDetailActivity
import com.dalbero.brush.hardware.ui.activity.SetUpTagActivity
import com.dalbero.brush.hardware.ui.activity.TrackerDetailActivity
import com.dalbero.brush.provider.cache.GlobalCache
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet

import kotlinx.android.synthetic.main.activity_home_profile.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.joda.time.DateTime

import timber.log.Timber

import kotlin.math.roundToInt

/**
 * Also receives goal saves from the goal bottom sheet through onSaveGoal, and the mark-away tap
 * from the chart pager through onMarkAway.
 */
class HomeProfileActivity : BaseMvpActivity<HomeProfileDetailPresenter>(), HomeProfileDetailView, ManageGoalBottomSheetDialogFragment.OnSaveGoalListener, ChartPagerAdapter.OnMarkAwayListener {
    internal var mProfileData: ProfileData? = null // currently selected profile
    internal var mSensorData: SensorData? = null // selected profile tracker data
    private lateinit var mProTipsAdapter: ProTipsAdapter
    private lateinit var mBrushActivityAdapter: BrushActivityAdapter
    /**
     * Week shown on screen. The previous and next week buttons move it, and each presenter week
     * result replaces it.
     */
    private var mWeekActivityData: WeekActivityData? = null
    /**
     * Current calendar week. It is kept separately so the goal editor and restarts of this
     * activity use it even while an older week is shown.
     */
    private var mCurrentWeekActivityData: WeekActivityData? = null
    /**
     * False only between initView finding a stale week extra and the first week result, which then
     * also becomes mCurrentWeekActivityData.
     */
    private var isCurrentWeekData = true

    private lateinit var mChartPagerAdapter: ChartPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tracker must be read before setThemeStyle, because the theme is chosen from its
        // style, and setTheme only takes effect when it runs before setContentView inflates the
        // layout.
        if (intent.hasExtra("sensor_data")) {
            mSensorData = intent.getParcelableExtra("sensor_data")
        }

        setThemeStyle()
        setContentView(R.layout.activity_home_profile)
        initView()
    }

    private fun initView() {
        mProfileData = intent.getParcelableExtra("profile_data")
        mWeekActivityData = intent.getParcelableExtra("week_activity_data")
        mCurrentWeekActivityData = mWeekActivityData
        // Labels for the buzzer picker, 30 to 300 seconds in steps of 10, giving 28 entries. The
        // value for a label sits at the same list index as the label.
        timerList = mutableListOf()
        val sec = getString(R.string.sec)
        for (i in 30..300 step 10) {
            timerList.add(Pair(i, "$i $sec"))
        }
        // The "off" entry uses the value 3600 and is put at index 0. This moves every timed entry
        // up by one, so 120 seconds ends up at position 10, which showTimerPicker relies on.
        timerList.add(0, Pair(3600, getString(R.string.off)))

        mBackBtn.setThrottledOnClickListener {
            finish()
        }

        mProfileIconIv.setThrottledOnClickListener {
            editProfile()
        }
        mProfileNameTv.setThrottledOnClickListener {
            editProfile()
        }

        setUpRadarChartBg()
        setUpRecyclerView()
        initRadarChart()
        setUpViewPager()

        // The week passed in may be older than the current calendar week. In that case the current
        // week is fetched first, and onGetProfileWeekActivityResult draws it and stores it as the
        // current week. Otherwise the week passed in is drawn at once.
        if (mCurrentWeekActivityData != null && DateUtils.getCurrentWeekIndex() != mCurrentWeekActivityData!!.weekIndex) {
            Timber.d("current index is not same as the data parsing in, load latest week data")
            isCurrentWeekData = false
            // Needs mProfileData to be present in the intent; the `!!` throws otherwise.
            mPresenter.getProfileWeekActivityList(listOf(mProfileData!!.profileId), DateUtils.getCurrentWeekIndex())
        } else {
            Timber.d("current index is same as the data parsing in, setup weekview")
            setUpWeekSummary()
        }

        setUpShare()
    }

    /**
     * Connects the two paginator labels to pages 0 and 1 and installs the chart adapter. Chart
     * data reaches the adapter later, through drawChartPager.
     */
    private fun setUpViewPager() {
        mPaginatorOneTv.setThrottledOnClickListener {
            mChartPager.setCurrentItem(0, true)
        }

        mPaginatorTwoTv.setThrottledOnClickListener {
            mChartPager.setCurrentItem(1, true)
        }

        mChartPagerAdapter = ChartPagerAdapter(this)
        mChartPager.adapter = mChartPagerAdapter

        // Keeps the paginator highlight in step with swipes as well as taps. Page 0 is highlighted
        // at once, because no selection event fires for the first page.
        mChartPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setupBackground(position)
            }
        })

        setupBackground(0)

        mChartPagerAdapter.setOnMarkAwayListener(this)
    }

    /**
     * Highlights the selected paginator label in white and blue and greys out the other one.
     * Positions other than 0 and 1 leave both labels unchanged.
     */
    private fun setupBackground(position: Int) {
        when (position) {
            0 -> {
                mPaginatorOneTv.setBackgroundResource(R.drawable.border_corner_white_4)
                mPaginatorOneTv.setTextColor(resources.getColor(R.color.aqua_blue))

                mPaginatorTwoTv.setBackgroundResource(R.drawable.border_corner_grey_4)
                mPaginatorTwoTv.setTextColor(resources.getColor(R.color.grey_82))
            }
            1 -> {
                mPaginatorTwoTv.setBackgroundResource(R.drawable.border_corner_white_4)
                mPaginatorTwoTv.setTextColor(resources.getColor(R.color.aqua_blue))

                mPaginatorOneTv.setBackgroundResource(R.drawable.border_corner_grey_4)
                mPaginatorOneTv.setTextColor(resources.getColor(R.color.grey_82))
            }
        }
    }

    /**
     * Builds data for both pager pages. The combined page gets per-activity dots plus grey away
     * columns. The bar page gets day and night duration bars.
     */
    private fun drawChartPager() {
        val scatterData = generateScatterData()
        val barData = generateBarData()
        // The goal's average duration is the target line; 120 is used when the week has no goal.
        val dayOneTarget = mWeekActivityData?.goal?.avgDuration ?: 120
        val combinedChartData = CombinedChartData(scatterData, barData, dayOneTarget)
        val barChartData = constructBarChartEntry()
        val chartData = ChartData(combinedChartData, barChartData)
        mChartPagerAdapter.setData(chartData)
    }

    /**
     * A week with no activities still gets a bar chart, so that away days can show as grey
     * columns.
     */
    private fun constructBarChartEntry(): BarEntryData {
        return if (mWeekActivityData?.activityList.isNullOrEmpty()) {
            constructEmptyBarChartEntry()
        } else {
            constructValueBarChartEntry()
        }
    }

    /**
     * Draws only away days. Each one becomes a pair of full-height grey bars at that day's day-bar
     * and night-bar positions.
     */
    private fun constructEmptyBarChartEntry(): BarEntryData {
        val barEntries = ArrayList<BarEntry>()
        if (!mWeekActivityData?.vacations.isNullOrEmpty()) {
            val vacations = mWeekActivityData?.vacations!!
            Timber.d("vacations: $vacations")
            for (index in 0..6) {
                // Assumes the vacations string has at least seven characters, one per day. A day
                // counts as away when Character.getNumericValue is not 0. That holds for any digit
                // other than 0, and also for characters with no numeric value, which return -1.
                if (Character.getNumericValue(vacations[index]) != 0) {
                    // mBarChartIndexList holds two x positions per day: the day bar at index*2 and
                    // the night bar at index*2+1.
                    val startTimeIndex = mBarChartIndexList[index * 2]
                    val endTimeIndex = mBarChartIndexList[index * 2 + 1]
                    Timber.d("vacations: mark away, show grey: $startTimeIndex, $endTimeIndex")
                    barEntries.add(BarEntry(dipToPx(startTimeIndex).toFloat(), dipToPx(BAR_Y).toFloat()))
                    barEntries.add(BarEntry(dipToPx(endTimeIndex).toFloat(), dipToPx(BAR_Y).toFloat()))
                }
            }
        }

        val barData = BarData()
        val set1 = BarDataSet(barEntries, "vacation only")
        set1.setColor(Color.rgb(196, 196, 196), 77)
        set1.highLightAlpha = 0
        barData.addDataSet(set1)
        barData.barWidth = dipToPx(BAR_WIDTH).toFloat()
        barData.setDrawValues(false)
        // The flag marks this as the empty-week result. With no durations to size against, 120 is
        // passed as the scale limit, the lowest value getMaxDurationLimit can return.
        return BarEntryData(true, barData, 120)
    }

    /**
     * Sums each day's daytime and night durations into seven buckets and turns them into bar data
     * sets. Every bar is scaled against one weekly limit, so bars can be compared across the week.
     */
    private fun constructValueBarChartEntry(): BarEntryData {
        val dataList = mutableListOf<BrushBarChartData>()
        for (index: Int in 0..6) {
            // Buckets start at the start of the week's first day and advance one calendar day
            // each, so weekStartTime is assumed to fall on the first day shown.
            val barChartData = BrushBarChartData(DateTime(mWeekActivityData!!.weekStartTime).withTimeAtStartOfDay().plusDays(index))
            dataList.add(barChartData)
        }

        if (mWeekActivityData!!.activityList != null) {
            for (item: BrushActivity in mWeekActivityData!!.activityList!!) {
                val createTime = item.createTime
                val current = DateTime(createTime)
                // Both bounds are exclusive. A createTime that is exactly a bucket's start-of-day
                // instant matches no bucket, and neither does a time outside the seven days; such
                // activities are not counted.
                val dayInterval = dataList.firstOrNull {
                    current.isAfter(it.dayStartTime) &&
                            current.isBefore(it.dayStartTime.plusDays(1).withTimeAtStartOfDay())
                }

                // An activity flagged isLastDayPm is credited to the night bar of the previous
                // day, found by moving createTime back one day. On the first day no earlier bucket
                // exists, so it is dropped.
                if (item.isLastDayPm) {
                    val dayBeforeData = dataList.firstOrNull {
                        current.minusDays(1).isAfter(it.dayStartTime) &&
                                current.minusDays(1).isBefore(it.dayStartTime.plusDays(1).withTimeAtStartOfDay())
                    }
                    if (dayBeforeData != null) {
                        dayBeforeData.nightDuration += item.duration
                        dayBeforeData.nightList.add(item.duration)
                    }
                } else {
                    if (dayInterval != null) {
                        if (item.isDay) {
                            dayInterval.dayDuration += item.duration
                            dayInterval.dayList.add(item.duration)
                        } else {
                            dayInterval.nightDuration += item.duration
                            dayInterval.nightList.add(item.duration)
                        }
                    }
                }
            }
        }

        Timber.d("constructValueBarChartEntry: $dataList")

        // The chart scale comes from the largest single day or night total of the week, so the
        // tallest bar in a normal week gets close to full height.
        val maxDayDuration = dataList.maxByOrNull { it.dayDuration }?.dayDuration ?: 0L
        val maxNightDuration = dataList.maxByOrNull { it.nightDuration }?.nightDuration ?: 0L
        val maxOverallDuration = if (maxDayDuration > maxNightDuration) maxDayDuration else maxNightDuration
        // Example: night totals of 200 on one day and nothing larger elsewhere give a maximum of
        // 200, which getMaxDurationLimit raises to 240.
        val maxDurationLimit = getMaxDurationLimit(maxOverallDuration.toInt())

        val barData = BarData()
        for (index in dataList.indices) {
            val startTimeIndex = mBarChartIndexList[index * 2]
            val endTimeIndex = mBarChartIndexList[index * 2 + 1]

            // An away day takes priority: it draws only grey bars, even if activities were
            // recorded that day.
            if (!mWeekActivityData?.vacations.isNullOrEmpty() &&
                    Character.getNumericValue(mWeekActivityData!!.vacations!![index]) != 0) {
                val vacations = mWeekActivityData!!.vacations!!
                Timber.d("vacations: $vacations")
                Timber.d("vacations: mark away, show grey: $startTimeIndex, $endTimeIndex")
                val startBarEntry = BarEntry(dipToPx(startTimeIndex).toFloat(), dipToPx(BAR_Y).toFloat())
                val endBarEntry = BarEntry(dipToPx(endTimeIndex).toFloat(), dipToPx(BAR_Y).toFloat())
                val greyEntries = ArrayList<BarEntry>()
                greyEntries.add(startBarEntry)
                greyEntries.add(endBarEntry)
                val greySet = BarDataSet(greyEntries, "vacation only $index")
                greySet.setColor(Color.rgb(196, 196, 196), 77)
                greySet.highLightAlpha = 0
                barData.addDataSet(greySet)
            } else {
                Timber.d("this day $index is not vacation, draw bar data.")
                val dayEntries = ArrayList<BarEntry>()
                val nightEntries = ArrayList<BarEntry>()

                if (dataList[index].dayDuration != 0L) {
                    Timber.d("add day $index")
                    // With several sessions in one period, the bar is a single stacked entry. It
                    // has one segment per session, with a 2 dp darker divider between segments, so
                    // n sessions give 2n-1 y values and the same number of colors.
                    if (dataList[index].dayList.size > 1) {
                        Timber.d("dayList count > 1, stack")
                        val colors = mutableListOf<Int>()
                        val duration = dataList[index].dayDuration
                        val yArray = mutableListOf<Float>()
                        val maxOneNightDuration: Long

                        // When the period's total is over 720, the stack is scaled against 720
                        // instead of the weekly limit. Because 720 is the largest possible limit,
                        // this only matters for such oversized totals.
                        if (duration > 720) {
                            Timber.d("dayList total duration > 720, use dayDuration to calculate height.")
                            maxOneNightDuration = 720
                        } else {
                            Timber.d("dayList total duration <= 720, use maxDuration $maxOverallDuration to calculate height.")
                            maxOneNightDuration = maxDurationLimit.toLong()
                        }

                        // Example with the weekly limit at 180: sessions of 60 and 90 give
                        // 60/180*143 ≈ 47.7 dp, then the 2 dp divider, then 90/180*143 ≈ 71.5 dp,
                        // in light, dark, light green.
                        dataList[index].dayList.forEachIndexed { i, data ->
                            if (i == dataList[index].dayList.size - 1) {
                                val height = data / maxOneNightDuration.toDouble() * BAR_Y
                                Timber.d("height: $height")
                                yArray.add(dipToPx(height.toFloat()).toFloat())
                                colors.add(Color.rgb(178, 224, 124))
                            } else {
                                val height = data / maxOneNightDuration.toDouble() * BAR_Y
                                Timber.d("height: $height")
                                yArray.add(dipToPx(height.toFloat()).toFloat())
                                yArray.add(dipToPx(2f).toFloat())
                                colors.add(Color.rgb(178, 224, 124))
                                colors.add(Color.rgb(130, 196, 49))
                            }
                        }
                        Timber.d("yArray: $yArray")
                        dayEntries.add(BarEntry(dipToPx(startTimeIndex).toFloat(), yArray.toFloatArray()))

                        val daySet = BarDataSet(dayEntries, "day $index")
                        daySet.setColors(colors)
                        daySet.highLightAlpha = 0
                        barData.addDataSet(daySet)
                    } else {
                        // A single session is capped at 720 and scaled against the weekly limit.
                        // Example: 100 seconds against a limit of 120 gives 100/120*143 ≈ 119.2
                        // dp.
                        val duration = if (dataList[index].dayDuration > 720) {
                            720L
                        } else {
                            dataList[index].dayDuration
                        }
                        val height = duration / maxDurationLimit.toDouble() * BAR_Y
                        Timber.d("dayList count = 1, only bar $height")
                        dayEntries.add(BarEntry(dipToPx(startTimeIndex).toFloat(), dipToPx(height.toFloat()).toFloat()))

                        val daySet = BarDataSet(dayEntries, "day $index")
                        daySet.setColor(Color.rgb(178, 224, 124))
                        daySet.highLightAlpha = 0
                        barData.addDataSet(daySet)
                    }
                }

                // Night bars follow the same rules as day bars, in blue tones, and sit at the
                // second x position of the day's pair.
                if (dataList[index].nightDuration != 0L) {
                    Timber.d("add night $index")
                    if (dataList[index].nightList.size > 1) {
                        Timber.d("nightList count > 1, stack")

                        val colors = mutableListOf<Int>()
                        val duration = dataList[index].nightDuration
                        val yArray = mutableListOf<Float>()
                        val maxOneNightDuration: Long

                        if (duration > 720) {
                            Timber.d("nightList total nightDuration > 720, use nightDuration to calculate height.")
                            maxOneNightDuration = 720
                        } else {
                            Timber.d("nightList total nightDuration <= 720, use maxDuration $maxDurationLimit to calculate height.")
                            maxOneNightDuration = maxDurationLimit.toLong()
                        }

                        dataList[index].nightList.forEachIndexed { i, data ->
                            if (i == dataList[index].nightList.size - 1) {
                                val height = data / maxOneNightDuration.toDouble() * BAR_Y
                                yArray.add(dipToPx(height.toFloat()).toFloat())
                                Timber.d("height: $height")
                                colors.add(Color.rgb(86, 204, 242))
                            } else {
                                val height = data / maxOneNightDuration.toDouble() * BAR_Y
                                yArray.add(dipToPx(height.toFloat()).toFloat())
                                Timber.d("height: $height")
                                yArray.add(dipToPx(2f).toFloat())
                                colors.add(Color.rgb(86, 204, 242))
                                colors.add(Color.rgb(18, 184, 237))
                            }
                        }
                        Timber.d("yArray: $yArray")
                        nightEntries.add(BarEntry(dipToPx(endTimeIndex).toFloat(), yArray.toFloatArray()))

                        val nightSet = BarDataSet(nightEntries, "night $index")
                        nightSet.setColors(colors)
                        nightSet.highLightAlpha = 0
                        barData.addDataSet(nightSet)
                    } else {
                        val duration = if (dataList[index].nightDuration > 720) {
                            720L
                        } else {
                            dataList[index].nightDuration
                        }
                        val height = duration / maxDurationLimit.toDouble() * BAR_Y
                        Timber.d("nightList count = 1, only bar $height")
                        nightEntries.add(BarEntry(dipToPx(endTimeIndex).toFloat(), dipToPx(height.toFloat()).toFloat()))

                        val nightSet = BarDataSet(nightEntries, "night $index")
                        nightSet.setColor(Color.rgb(86, 204, 242))
                        nightSet.highLightAlpha = 0
                        barData.addDataSet(nightSet)
                    }
                }
            }
        }

        barData.barWidth = dipToPx(BAR_WIDTH).toFloat()
        barData.setDrawValues(false)

        // false marks a week with data. The limit is passed on with the bars.
        return BarEntryData(false, barData, maxDurationLimit.toInt())
    }

    /**
     * Rounds the week's largest total up to the next step of 120, 180, 240, 360, 480 or 720
     * seconds. Anything above 480 maps to 720, for example 500 becomes 720.
     */
    private fun getMaxDurationLimit(maxValue: Int): Float {
        return if (maxValue <= 120) {
            120f
        } else if (maxValue <= 180) {
            180f
        } else if (maxValue <= 240) {
            240f
        } else if (maxValue <= 360) {
            360f
        } else if (maxValue <= 480) {
            480f
        } else {
            720f
        }
    }

    private fun setUpShare() {
        val shareClickListener = ShareProfileClickListener(this)
        mShareBtn.setThrottledOnClickListener { shareClickListener(it) }
    }

    /**
     * When either CommonUtils check is true, the radar area gets the alternate background;
     * otherwise the layout's background stays.
     */
    private fun setUpRadarChartBg() {
        if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
            mRadarChartContainer.setBackgroundResource(R.drawable.image_radar_chart_background_cn)
        }
    }

    private fun setUpRecyclerView() {
        mTipRv.layoutManager = LinearLayoutManager(this)
        mProTipsAdapter = ProTipsAdapter(this)
        mProTipsAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ProfileTips> {
            override fun onItemClick(item: ProfileTips, position: Int) {
                showProTipsDetail(item, position)
            }
        })
        mTipRv.adapter = mProTipsAdapter
        // Both lists sit inside the screen's scrolling layout, and nested scrolling is turned off
        // so they do not scroll separately from it.
        mTipRv.isNestedScrollingEnabled = false

        mWeekActivityRv.layoutManager = LinearLayoutManager(this)
        mBrushActivityAdapter = BrushActivityAdapter(this)
        mBrushActivityAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<BrushActivity> {
            override fun onItemClick(item: BrushActivity, position: Int) {
                startActivity<RecordDetailActivity>("record_data" to item)
            }
        })
        mWeekActivityRv.adapter = mBrushActivityAdapter
        mWeekActivityRv.isNestedScrollingEnabled = false
    }

    /**
     * The bottom sheet is shown first, and the tapped tip and its position are handed over
     * afterwards.
     */
    private fun showProTipsDetail(profileTips: ProfileTips, position: Int) {
        val fragment = ProTipsBottomSheetDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "ProTipsBottomSheetDialogFragment")
        fragment.setProfileTips(profileTips, position)
    }

    /**
     * Redraws everything that depends on the week shown. Both the initial load and every week or
     * goal result call it.
     */
    private fun setUpWeekSummary() {
        if (mCurrentWeekActivityData != null && mWeekActivityData != null) {
            // Example: weekIndex 40 shown while the current week is 42 gives -2, which selects the
            // title text. Only the current week (0) hides the next button and offers the goal
            // editor.
            val timeDifference = mWeekActivityData!!.weekIndex - mCurrentWeekActivityData!!.weekIndex
            mWeekTimeTv.text = DateUtils.getTimeTitleString(timeDifference)
            if (timeDifference == 0) {
                mNextWeekBtn.visibility = View.INVISIBLE
                mEditWeekGoalTv.visibility = View.VISIBLE
            } else {
                mNextWeekBtn.visibility = View.VISIBLE
                mEditWeekGoalTv.visibility = View.INVISIBLE
            }
        }
        // These listeners are set again on every redraw; each new one replaces the previous one,
        // so no handlers pile up.
        mLastWeekBtn.setThrottledOnClickListener {
            loadWeekData(false)
        }
        mNextWeekBtn.setThrottledOnClickListener {
            loadWeekData(true)
        }
        mEditWeekGoalTv.setThrottledOnClickListener {
            showManageGoal()
        }

        // Summary, charts and list all read mWeekActivityData, so it must already hold the new
        // week when this runs.
        setUpWeekSummaryView()
        drawChartPager()
        setUpWeekActivityView()
    }

    /**
     * Profile and tracker may have been edited on other screens, so both are looked up again in
     * GlobalCache by id before the header and device views are redrawn.
     */
    override fun onResume() {
        super.onResume()
        if (mProfileData != null) {
            mProfileData = GlobalCache.getCacheProfileList()?.firstOrNull { it.profileId == mProfileData!!.profileId }
        }
        if (mSensorData != null) {
            mSensorData = GlobalCache.getCacheSensorList()?.firstOrNull { it.id == mSensorData!!.id }
        } else {
            // With no tracker passed in, the first cached tracker linked to this profile is used.
            // This needs mProfileData to be non-null.
            mSensorData = GlobalCache.getCacheSensorList()?.firstOrNull { it.profileId == mProfileData!!.profileId }
        }
        setUpDeviceView()
        setUpProfile()
    }

    /**
     * Asks the presenter for the week before or after the one shown. The reply arrives in
     * onGetProfileWeekActivityResult, which makes it the shown week.
     */
    private fun loadWeekData(isNext: Boolean) {
        val targetWeekIndex = if (isNext) {
            mWeekActivityData!!.weekIndex + 1
        } else {
            mWeekActivityData!!.weekIndex - 1
        }
        mPresenter.getProfileWeekActivityList(listOf(mProfileData!!.profileId), targetWeekIndex)
    }

    /**
     * Switches between the "set up a tracker" prompt and the tracker details. Both setup entry
     * points return through onActivityResult under INTENT_REQUEST_MANAGE_TRACKER.
     */
    private fun setUpDeviceView() {
        if (mSensorData == null) {
            mDeviceInfoExistContainer.visibility = View.GONE
            mNoDeviceInfoContainer.visibility = View.VISIBLE
            mNoDeviceInfoTitleContainer.visibility = View.VISIBLE
            mManageTrackerTv.visibility = View.GONE
            mTitleBarContainer.setBackgroundResource(R.color.tracker_light_blue_2)
            mNoDeviceInfoContainer.setThrottledOnClickListener {
                startActivityForResult<SetUpTagActivity>(HardwareConstant.INTENT_REQUEST_MANAGE_TRACKER)
            }
            mNoDeviceInfoTitleContainer.setThrottledOnClickListener {
                startActivityForResult<SetUpTagActivity>(HardwareConstant.INTENT_REQUEST_MANAGE_TRACKER)
            }
        } else {
            mDeviceInfoExistContainer.visibility = View.VISIBLE
            mNoDeviceInfoContainer.visibility = View.GONE
            mNoDeviceInfoTitleContainer.visibility = View.GONE
            mManageTrackerTv.visibility = View.VISIBLE
            mManageTrackerTv.setThrottledOnClickListener {
                startActivityForResult<TrackerDetailActivity>(
                        HardwareConstant.INTENT_REQUEST_MANAGE_TRACKER,
                        "profile" to mProfileData,
                        "sensor" to mSensorData,
                        "isAllowUnlink" to false)
            }

            mDeviceIconIv.loadTrackerStyle(mSensorData!!.style)
            mTitleBarContainer.loadTrackerBgImage(mSensorData!!.style)
            // Shows the last four characters of the tracker id, so the id needs to be at least
            // four characters long.
            mDeviceIdTv.text = mSensorData!!.id.substring(mSensorData!!.id.length - 4, mSensorData!!.id.length)
            if (CommonUtils.isCnFlavor() || CommonUtils.isZh()) {
                // The temperature is rounded and then the tracker's offset is added; for example
                // 21.6 with offset 1 shows 23. A result of exactly 0 is shown as a slash.
                val celsius = mSensorData!!.temperature.roundToInt() + mSensorData!!.temperatureOffset
                if (celsius == 0) {
                    mDeviceTempTv.text = getString(R.string.default_slash)
                } else {
                    mDeviceTempTv.text = getString(R.string.temp_format_cn, celsius)
                }
            } else {
                // The same rounded and offset value is converted to Fahrenheit. A result of 32,
                // which matches 0 °C, is shown as a slash, just like the Celsius branch.
                val fahrenheit = TempUtils.convertCtoF(mSensorData!!.temperature.roundToInt() + mSensorData!!.temperatureOffset).roundToInt()
                if (fahrenheit == 32) {
                    mDeviceTempTv.text = getString(R.string.default_slash)
                } else {
                    mDeviceTempTv.text = getString(R.string.temp_format, fahrenheit)
                }
            }
            mDeviceBatteryTv.text = mSensorData!!.getBatteryDisplay()
            mDeviceStyleTv.text = mSensorData!!.getDisplayName()
            mDeviceLastUpdateTimeTv.text = FormatterUtils.getDateFullFormatterForZoneId().print(DateTime(mSensorData!!.lastUpdatedTime))

            if (mProfileData?.buzzerTimer != null) {
                val buzzerTimer = mProfileData!!.buzzerTimer!!
                // 3600 is the "off" value from timerList.
                if (buzzerTimer == 3600) {
                    mDeviceTimerTv.text = getString(R.string.off)
                } else if (buzzerTimer >= 60) {
                    // Example: 150 seconds gives 2 minutes and 30 seconds, shown with the
                    // minute-second format. 120 gives 2 minutes exactly and uses the minute-only
                    // format.
                    val min = buzzerTimer / 60
                    val sec = buzzerTimer - min * 60
                    if (sec == 0) {
                        mDeviceTimerTv.text = getString(R.string.buzz_timer_format_min, min)
                    } else {
                        mDeviceTimerTv.text = getString(R.string.buzz_timer_format_min_sec, min, sec)
                    }
                } else {
                    mDeviceTimerTv.text = getString(R.string.buzz_timer_format_sec, buzzerTimer)
                }
            } else {
                // With no timer stored, 2 minutes is shown, which matches the 120-second default
                // in showTimerPicker.
                mDeviceTimerTv.text = getString(R.string.buzz_timer_format_min, 2)
            }

            mSetTimerContainer.setThrottledOnClickListener {
                showTimerPicker()
            }

            // The session is matched to the tracker by device id. With no matching session, the
            // start and replacement fields fall back to slashes.
            val session = GlobalCache.getCacheSessionList()?.firstOrNull { it.deviceId == mSensorData!!.id }
            if (session != null) {
                mDeviceStartTimeTv.text = FormatterUtils.getMonthDayYearShortFormatterForZoneId().print(DateTime(session.createdTime))
                // Remaining servings are halved with integer division and shown as days. For
                // example, 180 minus 35 used gives 145, and 145 / 2 = 72 days. Zero or fewer shows
                // "now".
                val remainingBrush = (session.productDepletingServingCount - session.activityCounter) / 2
                if (remainingBrush <= 0) {
                    mDeviceSwitchTimeTv.text = getString(R.string.now)
                } else {
                    mDeviceSwitchTimeTv.text = "$remainingBrush " + getString(R.string.days)
                }
            } else {
                mDeviceStartTimeTv.text = getString(R.string.default_slash)
                mDeviceSwitchTimeTv.text = getString(R.string.default_slash)
            }
        }
    }

    /**
     * Built in initView; showTimerPicker needs it to be filled before use.
     */
    internal lateinit var timerList: MutableList<Pair<Int, String>>

    private fun showTimerPicker() {
        // result holds the value to save. It starts at the stored timer, or 120, and the wheel
        // listener updates it.
        var result: Int = mProfileData!!.buzzerTimer ?: 120
        // Maps the stored timer to a wheel position: (value - 30) / 10 + 1 for timed values, and 0
        // for 3600. For example, 90 gives 7. A missing or unlisted value falls back to position
        // 10, which is 120 seconds.
        val defaultPosition: Int = if (mProfileData!!.buzzerTimer != null) {
            val chunk = timerList.firstOrNull { (key, _) ->
                key == mProfileData!!.buzzerTimer
            }
            if (chunk == null) {
                10
            } else {
                if (chunk.first != 3600) {
                    (chunk.first - 30) / 10 + 1
                } else {
                    0
                }
            }
        } else {
            10
        }

        val dialog = MaterialDialog(this).show {
            title(R.string.set_timer)
            customView(R.layout.custom_picker_timer)
            getCustomView().findViewById<WheelPicker>(R.id.mPicker).setSelectedItemPosition(defaultPosition)
            // Saving writes the picked value into the profile in place and sends it to the
            // presenter. onEditProfileTimerResult then reloads from the cache.
            positiveButton(R.string.confirm) {
                mProfileData!!.buzzerTimer = result
                mPresenter.editProfileTimer(mProfileData!!)
            }
            negativeButton(R.string.cancel)
        }

        val picker: WheelPicker = dialog.getCustomView().findViewById(R.id.mPicker)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val typeface: Typeface = resources.getFont(R.font.sf_pro_text_regular)
            picker.setTypeface(typeface)
        }
        picker.data = timerList.map { it.second }
        picker.visibleItemCount = 7
        // The position is applied again after the wheel receives timerList's labels, so it points
        // into the list that is shown.
        picker.setSelectedItemPosition(defaultPosition)
        picker.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                Timber.d("data: $data")
                // The wheel position indexes timerList directly, because the labels were mapped
                // from it in the same order.
                result = timerList[position].first
            }
        })
    }

    /**
     * Maps the tracker's style to one of the tracker themes. No tracker, the default style, or a
     * style not listed all use the light blue theme. This has to run before setContentView.
     */
    private fun setThemeStyle() {
        when (mSensorData?.style) {
            null -> setTheme(R.style.AppTheme_TrackerBlue2Light)
            TagStyle.DEFAULT -> setTheme(R.style.AppTheme_TrackerBlue2Light)
            TagStyle.ORANGE, TagStyle.BASEBALL, TagStyle.PRO4 -> setTheme(R.style.AppTheme_TrackerOrange)
            TagStyle.PRO0, TagStyle.PRO1, TagStyle.CAR, TagStyle.PEACE, TagStyle.FOXCREAM -> setTheme(R.style.AppTheme_TrackerBlue3)
            TagStyle.PRO2, TagStyle.PEACOCK, TagStyle.NFL -> setTheme(R.style.AppTheme_TrackerGreen2)
            TagStyle.PRO3, TagStyle.TRUCK, TagStyle.SURFING -> setTheme(R.style.AppTheme_TrackerYellow)
            TagStyle.ASTRONAUT, TagStyle.FLAG, TagStyle.PENGUIN -> setTheme(R.style.AppTheme_TrackerBlue2)
            TagStyle.DRAGON, TagStyle.PANDA -> setTheme(R.style.AppTheme_TrackerBlack)
            TagStyle.UNICORN -> setTheme(R.style.AppTheme_TrackerPurple)
            TagStyle.HEART -> setTheme(R.style.AppTheme_TrackerRed)
            TagStyle.FLAMINGO -> setTheme(R.style.AppTheme_TrackerPink)
            else -> setTheme(R.style.AppTheme_TrackerBlue2Light)
        }
    }

    /**
     * The goal editor is seeded from the current week's goal. Saving calls onSaveGoal, which goes
     * through the presenter to onSetProfileGoalResult.
     */
    private fun showManageGoal() {
        val fragment = ManageGoalBottomSheetDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "ManageGoalBottomSheetDialogFragment")
        if (mCurrentWeekActivityData != null) {
            mCurrentWeekActivityData!!.goal?.let { fragment.setProfileGoal(it) }
        }
        fragment.setOnSaveGoalListener(this)
    }

    /**
     * Fills the goal, reward and progress views for the shown week. Without a goal, or without any
     * week data, it shows the defaults of 14 brushings and the default average duration, with no
     * allowance.
     */
    private fun setUpWeekSummaryView() {
        if (mWeekActivityData != null) {
            if (mWeekActivityData!!.goal != null) {
                val count = mWeekActivityData!!.goal!!.count
                val duration = mWeekActivityData!!.goal!!.avgDuration
                val meetGoal = mWeekActivityData!!.meetGoal
                mGoalCountTv.text = "/$count"
                mGoalDurationTv.text = "/$duration${getString(R.string.sec)}"

                // A non-zero allowance shows money progress. Otherwise a non-empty custom goal
                // shows percentage progress. If neither applies, "no allowance" is shown.
                if (mWeekActivityData!!.goal!!.allowance != 0) {
                    mRewardTv.text = getString(R.string.weekly_allowance)
                    val allowance = mWeekActivityData!!.goal!!.allowance
                    val activityList = mWeekActivityData!!.activityList

                    if (activityList != null) {
                        val visitedCount = activityList.size
                        val visitedDuration = mWeekActivityData!!.getAveDuration()

                        // Progress is the smaller of the count and average-duration percentages,
                        // capped at 100, unless meetGoal forces 100. Example: 7 of 14 brushings is
                        // 50% and a 90 of 120 second average is 75%, so progress is 50 and an
                        // allowance of 10 shows $5/$10.
                        val countPercent = visitedCount * 100.0 / count
                        val durationPercent = visitedDuration * 100.0 / duration
                        if (meetGoal) {
                            mProgressBar.progress = 100
                            mRewardTargetTv.text = "\$$allowance/\$$allowance"
                        } else {
                            if (countPercent < durationPercent) {
                                if (countPercent < 100) {
                                    mProgressBar.progress = countPercent.roundToInt()
                                    mRewardTargetTv.text = "\$${(allowance * countPercent / 100).roundToInt()}/\$$allowance"
                                } else {
                                    mProgressBar.progress = 100
                                    mRewardTargetTv.text = "\$$allowance/\$$allowance"
                                }
                            } else {
                                if (durationPercent < 100) {
                                    mProgressBar.progress = durationPercent.roundToInt()
                                    mRewardTargetTv.text = "\$${(allowance * durationPercent / 100).roundToInt()}/\$$allowance"
                                } else {
                                    mProgressBar.progress = 100
                                    mRewardTargetTv.text = "\$$allowance/\$$allowance"
                                }
                            }
                        }
                    } else {
                        mProgressBar.progress = 0
                        mRewardTargetTv.text = "\$0/\$$allowance"
                    }
                } else {
                    // Same smaller-of-two rule as the allowance branch, shown on a 100 scale
                    // instead of as money.
                    if (!mWeekActivityData!!.goal!!.customGoal.isNullOrEmpty()) {
                        mRewardTv.text = mWeekActivityData!!.goal!!.customGoal
                        val activityList = mWeekActivityData!!.activityList
                        if (!activityList.isNullOrEmpty()) {
                            val visitedCount = activityList.size
                            val visitedDuration = mWeekActivityData!!.getAveDuration()
                            val countPercent = visitedCount * 100.0 / count
                            val durationPercent = visitedDuration * 100.0 / duration

                            if (meetGoal) {
                                mProgressBar.progress = 100
                                mRewardTargetTv.text = "100/100"
                            } else {
                                if (countPercent < durationPercent) {
                                    if (countPercent < 100) {
                                        mProgressBar.progress = countPercent.roundToInt()
                                        mRewardTargetTv.text = "${countPercent.roundToInt()}/100"
                                    } else {
                                        mProgressBar.progress = 100
                                        mRewardTargetTv.text = "100/100"
                                    }
                                } else {
                                    if (durationPercent < 100) {
                                        mProgressBar.progress = durationPercent.roundToInt()
                                        mRewardTargetTv.text = "${durationPercent.roundToInt()}/100"
                                    } else {
                                        mProgressBar.progress = 100
                                        mRewardTargetTv.text = "100/100"
                                    }
                                }
                            }
                        } else {
                            mProgressBar.progress = 0
                            // With no activities, the custom goal reads 0/1 instead of the 0/100
                            // used elsewhere.
                            mRewardTargetTv.text = "0/1"
                        }
                    } else {
                        mRewardTv.text = getString(R.string.no_allowance)
                        mRewardTargetTv.text = ""
                        mProgressBar.progress = 0
                    }
                }
            } else {
                mGoalCountTv.text = "/14"
                mGoalDurationTv.text = getString(R.string.brush_avg_default_duration)
                mRewardTv.text = getString(R.string.no_allowance)
                mRewardTargetTv.text = ""
                mProgressBar.progress = 0
            }

            // The count and average shown here come from the week's own activities, independent of
            // any goal.
            if (!mWeekActivityData!!.activityList.isNullOrEmpty()) {
                mBrushCountTv.text = mWeekActivityData!!.activityList!!.size.toString()
                mBrushDurationTv.text = mWeekActivityData!!.getAveDuration().toString()
            } else {
                mBrushCountTv.text = getString(R.string.default_slash)
                mBrushDurationTv.text = getString(R.string.default_slash)
            }
        } else {
            mGoalCountTv.text = "/14"
            mGoalDurationTv.text = getString(R.string.brush_avg_default_duration)
            mRewardTv.text = getString(R.string.no_allowance)
            mRewardTargetTv.text = ""
            mProgressBar.progress = 0
        }
    }

    /**
     * Shows the shown week's activities, or the empty placeholder when there are none. Tapping an
     * item opens its record detail.
     */
    private fun setUpWeekActivityView() {
        if (mWeekActivityData == null || mWeekActivityData!!.activityList.isNullOrEmpty()) {
            mLastWeekListContainer.visibility = View.GONE
            mNoLastWeekListContainer.visibility = View.VISIBLE
        } else {
            mLastWeekListContainer.visibility = View.VISIBLE
            mNoLastWeekListContainer.visibility = View.GONE
            mBrushActivityAdapter.setData(mWeekActivityData!!.activityList!!.toMutableList())
        }
        // Opens the month view without mark-away. A mark-away result code still reloads the shown
        // week in onActivityResult.
        mShowAllActivityTv.setThrottledOnClickListener {
            startActivityForResult<MonthRecordActivity>(
                    AppConstants.INTENT_REQUEST_MONTH_VIEW,
                    "profile_data" to mProfileData,
                    "is_need_mark_away" to false
            )
        }
    }

    /**
     * Builds the Dagger graph to inject this activity, then hands the activity to the presenter as
     * its view so results come back to the callbacks below.
     */
    override fun injectComponent() {
        DaggerAppModuleComponent
                .builder()
                .activityComponent(mActivityComponent)
                .hardwareRestModule(HardwareRestModule())
                .build()
                .inject(this)
        mPresenter.mView = this
    }

    private fun initRadarChart() {
        mRadarChart.description.isEnabled = false

        mRadarChart.webLineWidth = 1f
        mRadarChart.webColor = Color.WHITE
        mRadarChart.webLineWidthInner = 1f
        mRadarChart.webColorInner = Color.WHITE
        mRadarChart.webAlpha = 100

        val yAxis = mRadarChart.yAxis
        val xAxis = mRadarChart.xAxis
        xAxis.isEnabled = false
        yAxis.isEnabled = false

        yAxis.setDrawLabels(false)
        // Fixed range 0 to 100, matching the scores drawRadarChart converts to percentages.
        yAxis.axisMinimum = 0f
        yAxis.axisMaximum = 100f

        val legend = mRadarChart.legend
        legend.isEnabled = false
        mRadarChart.isRotationEnabled = false
    }

    /**
     * Plots the six profile scores on the radar chart. When all six are 0, the method returns
     * before any data is set, so the chart keeps whatever it showed before.
     */
    private fun drawRadarChart() {
        if (mProfileData != null) {
            if (mProfileData!!.consistencyScore == 0.0 && mProfileData!!.countScore == 0.0 &&
                mProfileData!!.techniqueScore == 0.0 && mProfileData!!.efficiencyScore == 0.0 &&
                mProfileData!!.quadrantScore == 0.0 && mProfileData!!.durationScore == 0.0) {
                return
            }

            // Each score is multiplied by 100 and capped at 100; for example 0.734 becomes 73.4
            // and 1.2 becomes 100. The order of the six entries fixes which radar axis each score
            // appears on.
            val s1 = if ((mProfileData!!.countScore * 100).toFloat() > 100) 100f else (mProfileData!!.countScore * 100).toFloat()
            val s2 = if ((mProfileData!!.quadrantScore * 100).toFloat() > 100) 100f else (mProfileData!!.quadrantScore * 100).toFloat()
            val s3 = if ((mProfileData!!.efficiencyScore * 100).toFloat() > 100) 100f else (mProfileData!!.efficiencyScore * 100).toFloat()
            val s4 = if ((mProfileData!!.durationScore * 100).toFloat() > 100) 100f else (mProfileData!!.durationScore * 100).toFloat()
            val s5 = if ((mProfileData!!.techniqueScore * 100).toFloat() > 100) 100f else (mProfileData!!.techniqueScore * 100).toFloat()
            val s6 = if ((mProfileData!!.consistencyScore * 100).toFloat() > 100) 100f else (mProfileData!!.consistencyScore * 100).toFloat()
            val entries = mutableListOf(
                    RadarEntry(s1),
                    RadarEntry(s2),
                    RadarEntry(s3),
                    RadarEntry(s4),
                    RadarEntry(s5),
                    RadarEntry(s6)
            )
            val set1 = RadarDataSet(entries, "Last Week")
            set1.color = Color.rgb(0x2E, 0xBF, 0xDE)
            set1.fillColor = Color.rgb(0x2E, 0xBF, 0xDE)
            set1.setDrawFilled(true)
            set1.fillAlpha = 25
            set1.lineWidth = 2f
            set1.isDrawHighlightCircleEnabled = true
            set1.setDrawHighlightIndicators(false)
            set1.setDrawValues(false)

            val sets: MutableList<IRadarDataSet> = ArrayList()
            sets.add(set1)

            val data = RadarData(sets)
            // Data is assigned after the animation call, and invalidate then redraws the chart
            // with the new set.
            mRadarChart.animateXY(1400, 1400, Easing.EaseInOutQuad)
            mRadarChart.data = data
            mRadarChart.invalidate()
        }
    }

    /**
     * Places one dot per activity: the column comes from the weekday and the height from the hour
     * of day. Dots go in the green set when the duration reaches the target and in the yellow set
     * otherwise.
     */
    private fun generateScatterData(): ScatterData {
        val greenEntries = mutableListOf<Entry>()
        val yellowEntries = mutableListOf<Entry>()

        if (mWeekActivityData?.activityList.isNullOrEmpty()) {
            // empty value scatter data
        } else {
            mWeekActivityData?.activityList?.forEach {
                val duration = it.duration
                // The target is the goal's average duration, or 120 when there is no goal, the
                // same fallback drawChartPager uses.
                val target = mWeekActivityData?.goal?.avgDuration ?: 120
                if (it.isLastDayPm && DateTime(it.createTime).dayOfWeek == 7) {
                    Timber.d("skip, no need to draw") // last-day-pm activities created on Sunday are not drawn
                } else {
                    // Joda's dayOfWeek runs from 1 for Monday to 7 for Sunday, so % 7 puts Sunday
                    // in column 0. The x position is 59 + column * 45 dp, for example 194 dp for
                    // Wednesday.
                    val dayIndex = DateTime(it.createTime).dayOfWeek % 7
                    Timber.d("day index: $dayIndex")
                    val dayIndexX = SCATTER_X_PRE + dayIndex * SCATTER_X_INTERVAL

                    val hourIndex = DateTime(it.createTime).hourOfDay % 24
                    Timber.d("hour index: $hourIndex")
                    if (duration >= target) {
                        // Later hours lower the y value by 125/24 dp per hour. Example: a green
                        // dot at 08:00 gives 143 - 13 - 41.7 ≈ 88.3 dp. At 23:00 the result is
                        // about 10.2, which is clamped up to 13.
                        var y = BAR_Y - SCATTER_Y_GREEN - ((hourIndex * 125.0 / 24).toFloat())
                        if (y > MAX_SCATTER_Y_GREEN) {
                            y = MAX_SCATTER_Y_GREEN
                        }
                        if (y < MIN_SCATTER_Y_GREEN) {
                            y = MIN_SCATTER_Y_GREEN
                        }
                        Timber.d("add to green entry: x: $dayIndexX, y: $y")
                        greenEntries.add(Entry(dipToPx(dayIndexX).toFloat(), dipToPx(y).toFloat()))
                    } else {
                        var y = BAR_Y - SCATTER_Y_YELLOW - ((hourIndex * 125.0 / 24).toFloat())
                        if (y > MAX_SCATTER_Y_YELLOW) {
                            y = MAX_SCATTER_Y_YELLOW
                        }
                        if (y < MIN_SCATTER_Y_YELLOW) {
                            y = MIN_SCATTER_Y_YELLOW
                        }
                        Timber.d("add to yellow entry: x: $dayIndexX, y: $y")
                        yellowEntries.add(Entry(dipToPx(dayIndexX).toFloat(), dipToPx(y).toFloat()))
                    }
                }
            }
        }

        // Each set is sorted by x before it is handed to the chart.
        if (greenEntries.size > 1) {
            greenEntries.sortWith(EntryByXComparator())
        }
        if (yellowEntries.size > 1) {
            yellowEntries.sortWith(EntryByXComparator())
        }

        val greenSet = ScatterDataSet(greenEntries, "ScatterDataSet, greenEntries")
        greenSet.setColor(Color.rgb(86, 204, 242))
        greenSet.scatterShape = ScatterChart.ScatterShape.CIRCLE
        // The dot size equals the margin used to clamp y, so the clamp keeps at least one dot size
        // of room at the top and bottom.
        greenSet.scatterShapeSize = dipToPx(SCATTER_Y_GREEN).toFloat()

        val yellowSet = ScatterDataSet(yellowEntries, "ScatterDataSet, yellowEntries")
        yellowSet.setColor(Color.rgb(255, 176, 62))
        yellowSet.scatterShape = ScatterChart.ScatterShape.CIRCLE
        yellowSet.scatterShapeSize = dipToPx(SCATTER_Y_YELLOW).toFloat()

        val dataSets = ArrayList<IScatterDataSet>()
        dataSets.add(greenSet)
        dataSets.add(yellowSet)

        val scatterData = ScatterData(dataSets)
        scatterData.setHighlightEnabled(false)
        scatterData.setDrawValues(false)
        Timber.d("scatterData: $dataSets")
        return scatterData
    }

    /**
     * Builds grey full-height columns for away days in the combined chart. They start at the same
     * x (59 dp) and use the same 45 dp step as the scatter columns, so bar and dots share a
     * column.
     */
    private fun generateBarData(): BarData {
        val barData = BarData()
        val greyEntries = ArrayList<BarEntry>()
        mWeekActivityData?.vacations?.takeIf { it.isNotEmpty() }?.let { vacations ->
            Timber.d("vacations: $vacations")
            (0..6).forEach { index ->
                if (Character.getNumericValue(vacations[index]) != 0) {
                    Timber.d("vacations: mark away, show grey")
                    greyEntries.add(BarEntry(dipToPx(COMBINED_BAR_X_PRE + SCATTER_X_INTERVAL * index).toFloat(), dipToPx(BAR_Y).toFloat()))
                }
            }
        }

        val greySet = BarDataSet(greyEntries, "greyEntries")
        greySet.setColor(Color.rgb(196, 196, 196), 77)
        greySet.highLightAlpha = 0
        barData.addDataSet(greySet)

        // 23 dp is wider than the 14 dp bars of the bar page, so an away column covers the dots
        // drawn in it.
        barData.barWidth = dipToPx(23f).toFloat()
        barData.setDrawValues(false)
        return barData
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel. Example: 14 dp at
     * density 3.0 gives 42.5, which becomes 42 px.
     */
    private fun dipToPx(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun setUpProfile() {
        if (mProfileData != null) {
            if (!mProfileData!!.firstName.isNullOrEmpty()) {
                mProfileNameTv.text = mProfileData!!.firstName
            } else {
                mProfileNameTv.text = getString(R.string.none)
            }
            if (!mProfileData!!.profileImageUrl.isNullOrEmpty()) {
                mProfileIconIv.loadNetworkUrl(mProfileData!!.profileImageUrl)
            } else {
                mProfileIconIv.setImageResource(R.drawable.icon_default_user_blue)
            }
            // UNKNOWN is shown as a manual brush. Any other value leaves the label as it was.
            when (mProfileData!!.toothBrushType) {
                ToothBrushType.MANUAL -> mBrushTypeTv.text = getString(R.string.manual_brush)
                ToothBrushType.ELECTRIC -> mBrushTypeTv.text = getString(R.string.electric_brush)
                ToothBrushType.UNKNOWN -> mBrushTypeTv.text = getString(R.string.manual_brush)
                else -> {}
            }

            // tips
            if (!mProfileData!!.tips.isNullOrEmpty()) {
                // Only the first three tips are listed, those at indices 0 to 2.
                mTipsContainer.visibility = View.VISIBLE
                mProTipsAdapter.setData(
                        mProfileData!!.tips!!.filterIndexed { index, _ ->
                            index <= 2
                        }.toMutableList()
                )
            } else {
                mTipsContainer.visibility = View.GONE
            }

            // rank
            if (mProfileData!!.rankScore == null) {
                // A missing rank and a rank of exactly 0 both show the no-recent-rank text.
                mTopTv.text = getString(R.string.default_slash)
                mTopContentTv.text = getString(R.string.no_recent_rank)
            } else if (mProfileData!!.rankScore!! != 0.0) {
                // From 0.5 up, the top share is 100 - score*100, rounded, with a minimum of 1. For
                // example 0.87 gives "top 13%" with 87% in the detail text. Scores above 1 give
                // 1%. Below 0.5, a fixed bottom-50% text is shown.
                if (mProfileData!!.rankScore!! >= 0.5) {
                    val rankScore = if (mProfileData!!.rankScore!! > 1) {
                        1
                    } else {
                        (100 - mProfileData!!.rankScore!! * 100).roundToInt().let {
                            if (it == 0) {
                                1
                            } else {
                                it
                            }
                        }
                    }

                    mTopTv.text = getString(R.string.top_format, "$rankScore%")
                    mTopContentTv.text = getString(R.string.top_detail_format, "${100 - rankScore}%")
                } else {
                    mTopTv.text = getString(R.string.bottom_format, "50%")
                    mTopContentTv.text = getString(R.string.bottom_detail_format, "50%")
                }
            } else {
                mTopTv.text = getString(R.string.default_slash)
                mTopContentTv.text = getString(R.string.no_recent_rank)
            }

            // The radar chart is redrawn each time the profile is set up, which includes every
            // onResume.
            drawRadarChart()

            // Setting the listener again on each call replaces the previous one.
            mLearnMorePerformanceTv.setThrottledOnClickListener {
                showLearnMoreMetrics()
            }
        }
    }

    private fun showLearnMoreMetrics() {
        val fragment = LearnScoringMetricsBottomSheetDialogFragment.newInstance()
        fragment.show(supportFragmentManager, "LearnScoringMetricsBottomSheetDialogFragment")
        mProfileData?.let { fragment.setProfileData(it) }
    }

    /**
     * The result returns under INTENT_REQUEST_EDIT_PROFILE. A style change there restarts this
     * activity.
     */
    private fun editProfile() {
        startActivityForResult<ProfileDetailActivity>(
                HardwareConstant.INTENT_REQUEST_EDIT_PROFILE,
                "profile" to mProfileData,
                "isAllowDelete" to false
        )
    }

    override fun onSaveGoal(profileGoal: ProfileGoal) {
        Timber.d("onSaveGoal: $profileGoal")
        // Only sends the goal. The screen updates when the presenter answers through
        // onSetProfileGoalResult.
        mPresenter.setProfileGoal(profileGoal, mProfileData!!.profileId)
    }

    override fun onSetProfileGoalResult(profileGoal: ProfileGoal) {
        // The new goal is attached to the week shown and the whole week view is redrawn. Goal
        // editing is only offered while the current week is shown.
        mWeekActivityData?.goal = profileGoal
        setUpWeekSummary()
    }

    override fun onGetProfileWeekActivityResult(weekDatas: List<WeekActivityData>) {
        Timber.d("onGetProfileWeekActivityResult: $weekDatas")
        // An empty reply leaves the screen as it is. Otherwise only the first week of the reply is
        // used.
        if (weekDatas.isNotEmpty()) {
            mWeekActivityData = weekDatas[0]
            // The first reply after initView found stale data also becomes the current week, which
            // sets up the index comparison in setUpWeekSummary.
            if (!isCurrentWeekData) {
                Timber.d("Need to update current week")
                isCurrentWeekData = true
                mCurrentWeekActivityData = weekDatas[0]
            } else {
                Timber.d("No need to update current week")
            }
            setUpWeekSummary()
        }
    }

    override fun onEditProfileResult(result: Boolean) {
        // no implement
    }

    /**
     * The result flag is ignored. Profile and tracker are always reloaded from the cache and the
     * device view is redrawn, which shows the new timer if the cache holds it.
     */
    override fun onEditProfileTimerResult(result: Boolean) {
        if (mSensorData != null) {
            mSensorData = GlobalCache.getCacheSensorList()?.firstOrNull { sensors ->
                sensors.id == mSensorData!!.id
            }
        }
        mProfileData = GlobalCache.getCacheProfileList()?.firstOrNull { profiles ->
            profiles.profileId == mProfileData!!.profileId
        }
        setUpDeviceView()
    }

    override fun onUploadImageResult(result: Boolean) {
        // no implement
    }

    /**
     * The same value, 102, means different things depending on the request: a tracker style change
     * for profile and tracker requests, and a mark-away for the month view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult requestCode: $requestCode   resultCode: $resultCode")
        when (requestCode) {
            HardwareConstant.INTENT_REQUEST_EDIT_PROFILE -> {
                val RESULT_TRACKER_STYLE_CHANGED: Int = 102
                // A new tracker style needs a new theme, and the theme is only applied before the
                // layout is built. So the activity finishes and starts again with refreshed extras
                // and the current week.
                if (resultCode == RESULT_TRACKER_STYLE_CHANGED) {
                    Timber.d("INTENT_RESULT_TRACKER_STYLE_CHANGED")
                    if (mSensorData != null) {
                        // Needs the tracker to still be in the cache; the trailing `!!` throws
                        // when it is not.
                        mSensorData = GlobalCache.getCacheSensorList()?.firstOrNull { sensors ->
                            sensors.id == mSensorData!!.id
                        }!!
                    }
                    mProfileData = GlobalCache.getCacheProfileList()?.firstOrNull { profiles ->
                        profiles.profileId == mProfileData!!.profileId
                    }
                    finish()
                    startActivity<HomeProfileActivity>(
                            "profile_data" to mProfileData,
                            "sensor_data" to mSensorData,
                            "week_activity_data" to mCurrentWeekActivityData
                    )
                }
            }
            HardwareConstant.INTENT_REQUEST_MANAGE_TRACKER -> {
                val RESULT_TRACKER_STYLE_CHANGED: Int = 102
                val RESULT_CODE_UNLINK: Int = 104
                val RESULT_CODE_DELETE: Int = 100
                if (resultCode == RESULT_TRACKER_STYLE_CHANGED) {
                    Timber.d("INTENT_RESULT_TRACKER_STYLE_CHANGED")
                    if (mSensorData != null) {
                        mSensorData = GlobalCache.getCacheSensorList()?.firstOrNull { sensors ->
                            sensors.id == mSensorData!!.id
                        }!!
                    }
                    finish()
                    startActivity<HomeProfileActivity>(
                            "profile_data" to mProfileData,
                            "sensor_data" to mSensorData,
                            "week_activity_data" to mCurrentWeekActivityData)
                } else if (resultCode == RESULT_CODE_UNLINK || resultCode == RESULT_CODE_DELETE) {
                    Timber.d("resultCode: $resultCode")
                    // After an unlink or delete, the tracker is looked up again by profile. It may
                    // come back null, and the restarted screen then shows the set-up prompt.
                    mSensorData = GlobalCache.getCacheSensorList()?.firstOrNull { it.profileId == mProfileData!!.profileId }
                    finish()
                    startActivity<HomeProfileActivity>(
                            "profile_data" to mProfileData,
                            "sensor_data" to mSensorData,
                            "week_activity_data" to mCurrentWeekActivityData
                    )
                }
            }
            AppConstants.INTENT_REQUEST_MONTH_VIEW -> {
                Timber.d("INTENT_REQUEST_MONTH_VIEW")
                val RESULT_MARK_AWAY: Int = 102
                if (resultCode == RESULT_MARK_AWAY) {
                    // An away mark may change the shown week's vacations, so that same week index
                    // is fetched again and redrawn.
                    mPresenter.getProfileWeekActivityList(listOf(mProfileData!!.profileId), mWeekActivityData!!.weekIndex)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called from the chart pager. It opens the month view in mark-away mode, and its 102 result
     * reloads the shown week.
     */
    override fun onMarkAway() {
        Timber.d("onMarkAway")
        startActivityForResult<MonthRecordActivity>(
                AppConstants.INTENT_REQUEST_MONTH_VIEW,
                "profile_data" to mProfileData,
                "is_need_mark_away" to true
        )
    }

    /**
     * All chart geometry below is in dp and is converted with dipToPx where it is used.
     */
    private val SCATTER_X_INTERVAL = 45f
    private val SCATTER_Y_INTERVAL = 15f

    private val SCATTER_X_PRE = 59f
    private val SCATTER_Y_GREEN = 13f
    private val SCATTER_Y_YELLOW = 11f

    private val COMBINED_BAR_X_PRE = 59f

    /**
     * Full height of a bar in dp. Duration bars are scaled against it, and away columns use all of
     * it.
     */
    private val BAR_Y = 143f

    /**
     * Together with the MIN values, this bounds a dot's y so the dot stays one dot size away from
     * both the top and the bottom.
     */
    private val MAX_SCATTER_Y_GREEN = BAR_Y - SCATTER_Y_GREEN
    private val MAX_SCATTER_Y_YELLOW = BAR_Y - SCATTER_Y_YELLOW

    private val MIN_SCATTER_Y_GREEN = 13f
    private val MIN_SCATTER_Y_YELLOW = 11f

    private val BAR_X_PRE = 50f
    private val BAR_X_INTERVAL_SMALL = 2f
    private val BAR_X_INTERVAL_LARGE = 15f
    private val BAR_Y_INTERVAL = 1f
    private val BAR_WIDTH = 14f


    /**
     * Fourteen x positions in dp, one pair per day: day bar, then night bar 16 dp to its right (14
     * dp bar plus 2 dp gap). Pairs are 45 dp apart, giving 50, 66, 95, 111, 140 and so on. The
     * list reads the constants above during construction, so it must stay declared after them, or
     * it would read zeros.
     */
    private val mBarChartIndexList = mutableListOf<Float>().apply {
        add(BAR_X_PRE)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL + BAR_WIDTH)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL + BAR_WIDTH * 2 + BAR_X_INTERVAL_LARGE)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 2 + BAR_WIDTH * 3 + BAR_X_INTERVAL_LARGE)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 2 + BAR_WIDTH * 4 + BAR_X_INTERVAL_LARGE * 2)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 3 + BAR_WIDTH * 5 + BAR_X_INTERVAL_LARGE * 2)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 3 + BAR_WIDTH * 6 + BAR_X_INTERVAL_LARGE * 3)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 4 + BAR_WIDTH * 7 + BAR_X_INTERVAL_LARGE * 3)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 4 + BAR_WIDTH * 8 + BAR_X_INTERVAL_LARGE * 4)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 5 + BAR_WIDTH * 9 + BAR_X_INTERVAL_LARGE * 4)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 5 + BAR_WIDTH * 10 + BAR_X_INTERVAL_LARGE * 5)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 6 + BAR_WIDTH * 11 + BAR_X_INTERVAL_LARGE * 5)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 6 + BAR_WIDTH * 12 + BAR_X_INTERVAL_LARGE * 6)

        add(BAR_X_PRE + BAR_X_INTERVAL_SMALL * 7 + BAR_WIDTH * 13 + BAR_X_INTERVAL_LARGE * 6)
    }
}
