/*
 * Shows one month of brushing records for a profile as a calendar and a list, and lets the user
 * move between months, delete records and mark days away. onCreate resolves the profile, then asks
 * the presenter for records between mStartTime and mEndTime. The presenter's answer arrives in
 * onGetMarkAwayResult, which fills the list and builds a per-day calendar scheme from record
 * counts and the mark-away string. Changing month, deleting records or marking away all re-run
 * loadData, which moves the shared time window before fetching again.
 */
package com.dalbero.brush.app.ui.activity

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbero.brush.R
import com.dalbero.brush.app.common.AppConstants
import com.dalbero.brush.app.injection.component.DaggerAppModuleComponent
import com.dalbero.brush.app.presenter.MonthRecordPresenter
import com.dalbero.brush.app.presenter.view.MonthRecordView
import com.dalbero.brush.app.ui.adapter.MonthRecordAdapter
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.activity.BaseMvpActivity
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.hardware.injection.module.HardwareRestModule
import com.dalbero.brush.hardware.ui.fragment.DeleteRecordBottomSheetDialogFragment
import com.dalbero.brush.hardware.ui.fragment.MarkAwayBottomSheetDialogFragment
import com.dalbero.brush.provider.cache.GlobalCache
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.activity_month_record.*
import org.jetbrains.anko.startActivity
import org.joda.time.DateTime
import org.joda.time.Days
import timber.log.Timber

@Route(path = "/app/MonthRecordActivity")
class MonthRecordActivity : BaseMvpActivity<MonthRecordPresenter>(),
    MonthRecordView,
    DeleteRecordBottomSheetDialogFragment.OnDeleteActivityListener,
    MarkAwayBottomSheetDialogFragment.OnMarkAwayListener {

    /**
     * Set by ARouter injection, and overwritten in onCreate when the launching intent carries the
     * same extra.
     */
    @Autowired(name = "is_need_mark_away")
    @JvmField
    var isNeedMarkAway: Boolean = false

    /**
     * Records for the displayed month, replaced on every result; scrollToListItem searches it, so
     * it is null until the first result arrives.
     */
    private var mBrushList: List<BrushActivity>? = null
    private lateinit var mMonthRecordAdapter: MonthRecordAdapter
    /**
     * Must be set in onCreate, either from the "profile_data" extra or from the cached profile
     * list; initData reads it straight away and throws if neither path assigned it.
     */
    private lateinit var mProfileData: ProfileData

    @Autowired
    @JvmField
    var profileId: String? = null

    /**
     * mStartTime and mEndTime bound the displayed month and are moved together by loadData;
     * editRecord and the two dialog callbacks read the displayed month back from mEndTime.
     */
    private var mStartTime: DateTime
    private var mEndTime: DateTime

    /**
     * Starts on the current month: 00:00 on its first day through 23:59:59 on its last day.
     */
    init {
        mStartTime = DateTime(DateTime.now().year, DateTime.now().monthOfYear, 1, 0, 0, 0, 0)
            .dayOfMonth().withMinimumValue()
            .withTimeAtStartOfDay()
        mEndTime = DateTime(DateTime.now().year, DateTime.now().monthOfYear, 1, 23, 59, 59, 0)
            .dayOfMonth().withMaximumValue()
    }

    /**
     * Read from the application context when the activity is constructed; indexed with a 1-based
     * month minus one.
     */
    private val monthList =
            BaseApplication.context.resources
                .getStringArray(R.array.month_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before super.onCreate so that isNeedMarkAway and profileId are already set when
        // the rest of onCreate reads them.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_record)

        if (intent.hasExtra("profile_data")) {
            mProfileData = intent.getParcelableExtra<Parcelable>("profile_data") as ProfileData
        }

        if (intent.hasExtra("is_need_mark_away")) {
            isNeedMarkAway = intent.getBooleanExtra("is_need_mark_away", false)
        }

        if (isNeedMarkAway) {
            // Only in mark-away mode does a matching cached profile replace the one from the
            // extras.
            if (!profileId.isNullOrEmpty()) {
                GlobalCache.getCacheProfileList()?.find {
                    it.profileId == profileId
                }?.let {
                    mProfileData = it
                }
            }
        }

        initView()
        initData()
    }

    private fun initData() {
        mPresenter.getMonthRecordList(mProfileData.profileId, mStartTime, mEndTime)
    }

    private fun initView() {
        mHeaderBar.setRightTextColor(resources.getColor(R.color.aqua_blue))
        mHeaderBar.setIsShowRight(true)
        mHeaderBar.setOnRightTextClickListener {
            markAway()
        }

        // Each month swipe updates the title and refetches that month's window.
        mCalendarView.setOnMonthChangeListener { year, month ->
            Timber.d("Month change to $year, $month")
            setTitleText(year, month)
            loadData(year, month)
        }

        mCalendarView.setOnViewChangeListener {
            // The boolean is true when the month view is expanded, which selects the up arrow.
            setTitleIcon(it)
        }

        mCalendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                Timber.d("onCalendarSelect: ${calendar.day}")
                scrollToListItem(calendar)
            }
        })

        mCalendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            // Returning false blocks no date from being selected.
            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                return false
            }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
            }
        })

        mMonthYearTitleTv.text = "${monthList[mCalendarView.curMonth - 1]} ${mCalendarView.curYear}"
        initRecyclerView()
        mEditTv.setThrottledOnClickListener { editRecord() }

        // When opened in mark-away mode, the mark-away dialog is shown right after the views are
        // set up.
        if (isNeedMarkAway) {
            markAway()
        }
    }

    private fun loadData(year: Int, month: Int) {
        // Same window as the init block, but for the requested month; the result callback later
        // compares it against the current date.
        mStartTime = DateTime(year, month, 1, 0, 0, 0, 0)
            .dayOfMonth().withMinimumValue()
            .withTimeAtStartOfDay()
        mEndTime = DateTime(year, month, 1, 23, 59, 59, 0)
            .dayOfMonth().withMaximumValue()
        mPresenter.getMonthRecordList(mProfileData.profileId, mStartTime, mEndTime)
    }

    private fun scrollToListItem(calendar: Calendar) {
        // Matches a record whose creation time falls on the tapped day; only the first matching
        // record is used, and nothing happens if none exists.
        val dt = DateTime(calendar.year, calendar.month, calendar.day, 0, 0, 0, 0)
        val item = mBrushList?.find {
            DateTime(it.createTime).withTimeAtStartOfDay() == dt
        }
        item?.let {
            val index = mBrushList!!.indexOf(item)
            // Shrinks the calendar, then scrolls the list so that record sits at the top.
            mCalendarViewContainer.shrink()
            (mMonthRecordRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
        }

    }

    private fun setTitleText(year: Int, month: Int) {
        mMonthYearTitleTv.text = "${monthList[month - 1]} $year"
    }

    private fun setTitleIcon(monthView: Boolean) {
        if (monthView) {
            mUpDownIv.setImageResource(R.drawable.icon_up_black)
        } else {
            mUpDownIv.setImageResource(R.drawable.icon_down_black)
        }
    }

    private fun initRecyclerView() {
        mMonthRecordRv.layoutManager = LinearLayoutManager(this)
        mMonthRecordAdapter = MonthRecordAdapter(this)
        mMonthRecordAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<BrushActivity> {
            override fun onItemClick(item: BrushActivity, position: Int) {
                // Opens the detail screen with the tapped record under "record_data".
                startActivity<RecordDetailActivity>("record_data" to item)
            }
        })
        mMonthRecordRv.adapter = mMonthRecordAdapter
    }

    override fun injectComponent() {
        DaggerAppModuleComponent.builder()
            .activityComponent(mActivityComponent)
            .hardwareRestModule(HardwareRestModule())
            .build().inject(this)
        // The presenter calls back through mView, so it must be set before initData requests
        // anything.
        mPresenter.mView = this
    }

    override fun onGetMonthRecordResult(records: List<BrushActivity>) {

    }

    override fun onGetMarkAwayResult(
        markAwayResult: String,
        records: List<BrushActivity>, year: Int, month: Int
    ) {
        // Every fetch replaces the list, the total count and the empty or non-empty visibility
        // together, then rebuilds the calendar.
        mBrushList = records.toMutableList()
        mMonthRecordAdapter.setData(mBrushList!!)
        mTotalBrushTv.text = getString(R.string.month_total_brush, mBrushList!!.size)

        if (mBrushList!!.isEmpty()) {
            mMonthRecordRv.visibility = View.GONE
            mNoRecordTv.visibility = View.VISIBLE
            mEditRecordContainer.visibility = View.INVISIBLE
        } else {
            mMonthRecordRv.visibility = View.VISIBLE
            mNoRecordTv.visibility = View.GONE
            mEditRecordContainer.visibility = View.VISIBLE
        }

        constructCalendar(records, markAwayResult, year, month)
    }

    private fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        count: Int,
        isMarkAway: Boolean
    ): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day

        // Scheme codes are "0" to "3" brushes, capped at "3", or "5" for away; for example, a
        // count of 5 becomes "3", a count of 2 stays "2", and away overrides any count.
        if (isMarkAway) {
            calendar.scheme = "5"
        } else {
            if (count > 3) {
                calendar.scheme = "3"
            } else {
                calendar.scheme = "$count"
            }
        }

        Timber.d("scheme: ${calendar.scheme}, $year, $month, $day")
        return calendar
    }

    fun constructCalendar(
        result: List<BrushActivity>,
        markAwayResult: String, year: Int, month: Int
    ) {
        // construct a hash map for calendar, date to brush numbers in this date
        val calendarDayStatusMap = HashMap<DateTime, Int>()
        // differenceDays is the last day offset to fill from mStartTime. In the current month, if
        // today is the 10th it is 9, so the 1st to the 10th get entries. For a past 30-day month,
        // the window ends at 23:59:59 on the 30th, giving 29, so the loop at 278 covers all 30
        // days. For a future month it stays -1.
        val currentTime = DateTime.now()
        var differenceDays = -1
        if (mEndTime.monthOfYear == currentTime.monthOfYear
            && mEndTime.year == currentTime.year
        ) {
            Timber.d("This Month")
            differenceDays = Days.daysBetween(mStartTime, DateTime.now()).days
        } else if (mEndTime.isBefore(currentTime)) {
            Timber.d("Month before current month")
            differenceDays = Days.daysBetween(mStartTime, mEndTime).days
        } else {
            Timber.d("Month after current month")
        }

        // Future months have no brushing data, so only away days are drawn.
        if (differenceDays == -1) {
            // only mark away days are shown
            mCalendarView.clearSchemeDate()
            constructFutureCalendar(markAwayResult, year, month)
            return
        }

        Timber.d("differenceDays: $differenceDays")
        val  createTime= DateTime(mProfileData.createdTime).withTimeAtStartOfDay()
        // Days before the profile was created get no zero entry, so they show no "no brush" mark.
        for (i in 0..differenceDays) {
            val time = mStartTime.plusDays(i).withTimeAtStartOfDay()
            if (time.isAfter(createTime) || time.isEqual(createTime)) {
                calendarDayStatusMap[time] = 0
            }
        }

        // Counts records per day. A record on a day with no zero entry, such as one before the
        // creation date, still gets a count starting at 1.
        for (record in result) {
            val time = DateTime(record.createTime).withTimeAtStartOfDay()
            time?.let {
                if (calendarDayStatusMap.containsKey(it)) {
                    calendarDayStatusMap[it] = calendarDayStatusMap[it]!! + 1
                } else {
                    calendarDayStatusMap[it] = 1
                }
            }
        }

        // construct hash map for calendar, scheme map
        // with calendar day behavior, only five cases
        //  1. no brush
        //  2. one brush
        //  3. two brush
        //  4. more than two brush
        //  5. mark away
        val schemeMap = HashMap<String, Calendar>()
        for ((dt, behavior) in calendarDayStatusMap) {
            val isMarkAway = getMarkAway(dt, markAwayResult, year, month)

            val calendar = getSchemeCalendar(
                dt.year,
                dt.monthOfYear,
                dt.dayOfMonth,
                behavior,
                isMarkAway
            )
            schemeMap[calendar.toString()] = calendar
        }
        // Adds an away entry for every marked day of the month, including days the loops above
        // never reached, such as later days of the current month.
        constructThisMonthAwayCalendar(markAwayResult, year, month, schemeMap)
        // Clearing first keeps marks from the previously shown month from remaining.
        mCalendarView.clearSchemeDate()
        mCalendarView.setSchemeDate(schemeMap)
    }

    private fun constructThisMonthAwayCalendar(
        markAwayResult: String,
        year: Int,
        month: Int,
        schemeMap: HashMap<String, Calendar>
    ) {
        // The maximum day-of-month is taken from a mid-month date; for February 2024 it gives 29.
        val property = DateTime(year, month, 14, 12, 0, 0).dayOfMonth()
        val maxDays = property.maximumValue
        for (day in 0 until maxDays) {
            val isSelect = getMarkAway(
                DateTime(year, month, day + 1, 0, 0), markAwayResult, year, month
            )
            // Away days are added with a zero count; the isMarkAway flag alone makes their scheme
            // "5".
            if (isSelect) {
                Timber.d("select: $year, $month, ${day + 1}")
                val calendar = getSchemeCalendar(year, month, day + 1, 0, isSelect)
                schemeMap[calendar.toString()] = calendar
            }
        }

    }

    /**
     * Builds a scheme map holding only away days and replaces whatever the calendar showed before.
     */
    private fun constructFutureCalendar(markAwayResult: String, year: Int, month: Int) {
        // check if is mark away
        val schemeMap = HashMap<String, Calendar>()

        val property = DateTime(year, month, 14, 12, 0, 0).dayOfMonth()
        val maxDays = property.maximumValue
        for (day in 0 until maxDays) {
            val isSelect = getMarkAway(
                DateTime(year, month, day + 1, 0, 0), markAwayResult, year, month
            )
            if (isSelect) {
                Timber.d("select: $year, $month, ${day + 1}")
                val calendar = getSchemeCalendar(year, month, day + 1, 0, isSelect)
                schemeMap[calendar.toString()] = calendar
            }
        }
        mCalendarView.clearSchemeDate()
        mCalendarView.setSchemeDate(schemeMap)
    }

    private fun getMarkAway(
        dateTime: DateTime,
        markAwayResult: String,
        year: Int,
        month: Int
    ): Boolean {
        // Returns true only when the first ";" entry splits into exactly three "=" parts, the
        // third part is non-empty, the date lies in the given year and month, and that day's digit
        // is not zero. For example, if the third part is "0100", day 2 reads '1' and returns true,
        // and day 1 reads '0' and returns false.
        if (markAwayResult.isNotEmpty()) {
            // the third "=" part of the first ";" entry holds one digit per day of the month
            val splits = markAwayResult.split(";")
            if (splits.isNotEmpty()) {
                val split = splits[0].split("=")
                if (split.size == 3) {    // has mark away
                    Timber.d("split: ${split[2]}")
                    Timber.d("${dateTime.year}, ${dateTime.monthOfYear}, ${dateTime.dayOfMonth}")
                    if (split[2].isNotEmpty() && year == dateTime.year && month == dateTime.monthOfYear) {
                        return Character.getNumericValue(split[2][dateTime.dayOfMonth - 1]) != 0
                    }
                }
            }
        }
        return false
    }

    /**
     * The dialog is shown first and then given the profile and this activity as listener;
     * onMarkAway receives its completion.
     */
    private fun markAway() {
        val dialogFragment = MarkAwayBottomSheetDialogFragment.newInstance()
        dialogFragment.show(supportFragmentManager, "markAway")
        dialogFragment.setCurrentData(mProfileData.profileId)
        dialogFragment.setOnMarkAwayListener(this)
    }

    /**
     * The dialog is scoped to the displayed month, taken from mEndTime, and to the current
     * profile.
     */
    private fun editRecord() {
        val dialogFragment = DeleteRecordBottomSheetDialogFragment.newInstance()
        dialogFragment.show(supportFragmentManager, "deleteRecord")
        dialogFragment.setCurrentData(
            mEndTime.year,
            mEndTime.monthOfYear,
            mProfileData.profileId
        )
        dialogFragment.setOnDeleteActivityListener(this)
    }

    /**
     * Refetches the displayed month and sets a result so the calling screen knows its records
     * changed.
     */
    override fun onDeleteSuccess() {
        Timber.d("delete records, need to refetch data")
        loadData(mEndTime.year, mEndTime.monthOfYear)
        setResult(AppConstants.INTENT_RESULT_EDIT_LIST)
    }

    /**
     * Same refresh and result as after a delete, because marking days away changes the calendar
     * schemes.
     */
    override fun onMarkAway() {
        Timber.d("onMarkAway")
        loadData(mEndTime.year, mEndTime.monthOfYear)
        setResult(AppConstants.INTENT_RESULT_EDIT_LIST)
    }

}
