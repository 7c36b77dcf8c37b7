/*
 * Lets the user mark away days for one profile on a multi-select calendar, optionally copy them to
 * other cached profiles, and post the result. Opening the view fetches the current month, and each
 * calendar month change fetches that month. Each fetched month's day flags go into
 * originalServerData and are drawn onto the calendar as selections. Saving rebuilds one flag
 * string per cached or selected month from the calendar's current selection, then posts it for the
 * current profile and every checked other profile. setCurrentData should run before the view is
 * created, since mProfileId is read by the first fetch and by the profile list.
 */
package com.dalbero.brush.hardware.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.MarkAwayData
import com.dalbero.brush.base.data.protocol.MarkAwayMonthData
import com.dalbero.brush.base.ext.setThrottledOnClickListener
import com.dalbero.brush.base.ui.adapter.BaseRecyclerViewAdapter
import com.dalbero.brush.base.ui.fragment.BaseBottomSheetDialogFragment
import com.dalbero.brush.hardware.R
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl
import com.dalbero.brush.hardware.ui.adapter.MarkAwayListAdapter
import com.dalbero.brush.provider.cache.GlobalCache
import com.haibin.calendarview.Calendar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_mark_away.*
import org.joda.time.DateTime
import timber.log.Timber

class MarkAwayBottomSheetDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {
        fun newInstance() = MarkAwayBottomSheetDialogFragment()
    }

    private lateinit var mMarkAwayListAdapter: MarkAwayListAdapter
    private var onMarkAwayListener: OnMarkAwayListener? = null

    /**
     * Stays empty until setCurrentData runs. It is the profile queried on fetch, the profile left
     * out of the apply-others list, and the first id written into the saved string.
     */
    private var mProfileId: String = ""

    /**
     * Indexed by month - 1, so it expects months 1 to 12 as the calendar reports them.
     */
    private val monthList =
        BaseApplication.context.resources.getStringArray(R.array.month_title)

    private val hardwareRestService = HardwareRestServiceImpl()
    /**
     * Holds at most one entry per year and month. Its data is one digit per day, or empty when the
     * server had nothing. An entry is never replaced, so refetching a cached month changes
     * nothing.
     */
    private val originalServerData: MutableList<MarkAwayMonthData> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.dialog_mark_away, container, false)

        // Loads today's month. Later months are loaded by the calendar's month-change listener.
        getMarkAwayData(DateTime.now().year, DateTime.now().monthOfYear)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()

        mCancelIv.setThrottledOnClickListener {
            dismiss()
        }

        mSaveBtnTv.setThrottledOnClickListener {
            saveMarkAway()
        }

        // init month year title
        mMonthYearTitleTv.text = mCalendarView.curYear.toString() + " " + monthList[mCalendarView.curMonth - 1]

        mCalendarView.setOnMonthChangeListener { year, month ->
            Timber.d("Month change to $year, $month")
            mMonthYearTitleTv.text = year.toString() + " " + monthList[month - 1]
            // Months already cached are not redrawn, but the calendar keeps whatever selections it
            // already has.
            loadData(year, month)
        }

        setProfileView()

        super.onViewCreated(view, savedInstanceState)
    }

    private fun loadData(year: Int, month: Int) {
        getMarkAwayData(year, month)
    }

    private fun setProfileView() {
        val profileList = GlobalCache.getCacheProfileList()

        // With zero or one profile the adapter stays empty, so saving posts only mProfileId.
        if (profileList.isNullOrEmpty() || profileList.size == 1) {
            Timber.d("only one profile, no need to apply others")
            mApplyOthersContainer.visibility = View.GONE
        } else {
            // Each remaining profile is wrapped unchecked. The item click handler in
            // initRecyclerView toggles isCheck, which saveMarkAway reads.
            val markAwayDataList = profileList.filterNot { profileData -> profileData.profileId == mProfileId }
                .map { profileData -> MarkAwayData(profileData) }
            mMarkAwayListAdapter.setData(markAwayDataList.toMutableList())
        }
    }


    @SuppressLint("CheckResult")
    private fun saveMarkAway() {
        val monthStringList: MutableList<String> = mutableListOf()
        val selectedCalendarList = mCalendarView.multiSelectCalendars
        // A month whose away days could not be loaded is saved too once a day in it is marked.
        selectedCalendarList.forEach { calendar ->
            if (originalServerData.none { it.year == calendar.year && it.month == calendar.month }) {
                originalServerData.add(MarkAwayMonthData(calendar.year, calendar.month, ""))
            }
        }
        // Every cached month is sent, even one with no selection left. Unmarking every day of a
        // loaded month therefore posts all zeros for it.
        originalServerData.forEach { markAwayMonthData ->
            val maxDays = DateTime(
                markAwayMonthData.year, markAwayMonthData.month, 14,
                12, 0, 0
            ).dayOfMonth().maximumValue
            Timber.d("${markAwayMonthData.year}, ${markAwayMonthData.month}, $maxDays")

            val sb = StringBuffer()
            // Digit i stands for day i + 1. For example, April 2024 with days 1 and 30 selected
            // gives thirty digits: "1", then twenty-eight "0", then "1".
            for (i in 0 until maxDays) {

                val foundSelected = selectedCalendarList.firstOrNull { calendar ->
                    calendar.year == markAwayMonthData.year && calendar.month == markAwayMonthData.month
                            && (i + 1) == calendar.day
                }

                if (foundSelected != null) {
                    Timber.d("foundSelected, need to be mark as 1")
                    sb.append(1)
                } else {
                    sb.append(0)
                }
            }

            val currentMonthString = sb.toString()
            Timber.d("currentMonthString: $currentMonthString")

            // Zero-pads the month so the key always has six digits. Year 2024, month 3 gives
            // "=202403="; month 11 gives "=202411=".
            val equalStr = if (markAwayMonthData.month >= 10) {
                "=${markAwayMonthData.year}${markAwayMonthData.month}="
            } else {
                "=${markAwayMonthData.year}0${markAwayMonthData.month}="
            }

            monthStringList.add("$equalStr$currentMonthString;")
        }

        // Both branches write the current profile's months first. The else branch then repeats the
        // same month list after each checked profile id, giving entries such as
        // "<id>=202403=0110…;".
        val otherProfileList = mMarkAwayListAdapter.dataList

        val sb = StringBuffer()
        if (otherProfileList.isNullOrEmpty()) {
            monthStringList.forEach { monthData ->
                sb.append(mProfileId)
                sb.append(monthData)
            }
        } else {
            monthStringList.forEach { monthData ->
                sb.append(mProfileId)
                sb.append(monthData)
            }

            otherProfileList.forEach { markAwayData ->
                if (markAwayData.isCheck) {
                    Timber.d("check other apply")
                    monthStringList.forEach { monthData ->
                        sb.append(markAwayData.profileData.profileId)
                        sb.append(monthData)
                    }
                }
            }
        }

        val postMarkAwayData = sb.toString()

        // The loading dialog is hidden on success and on error. On error the failure is only
        // logged and the sheet stays open.
        mLoadingDialog.showLoading()
        val d = hardwareRestService.postMarkAway(postMarkAwayData).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe({
                mLoadingDialog.hideLoading()
                // Runs only after the post succeeds.
                onSaveMarkAwayResult()

            }, {
                Timber.d(it)
                mLoadingDialog.hideLoading()
            }, {

            })
        compositeDisposable.add(d)
    }

    private fun onSaveMarkAwayResult() {
        Timber.d("onSaveMarkAwayResult:")
        onMarkAwayListener?.onMarkAway()
        dismiss()
    }

    @SuppressLint("CheckResult")
    private fun getMarkAwayData(year: Int, month: Int) {
        mLoadingDialog.showLoading()
        // Only the response for the requested year and month is handled, with that year and month
        // passed through.
        val d = hardwareRestService.getMarkAway(mProfileId, year, month).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe({
                mLoadingDialog.hideLoading()
                onGetMarkAwayResult(it, year, month)
            }, {
                Timber.d(it)
                mLoadingDialog.hideLoading()
            }, {

            })
        compositeDisposable.add(d)
    }

    private fun onGetMarkAwayResult(markAwayResult: String?, year: Int, month: Int) {
        Timber.d("onGetMarkAwayResult: $markAwayResult, $year, $month")
        // An empty month is still recorded, so a later save sends it with any newly marked days.
        if (markAwayResult.isNullOrEmpty()) {
            if (originalServerData.none { it.year == year && it.month == month }) {
                originalServerData.add(MarkAwayMonthData(year, month, ""))
            }
            return
        }

        // format: <profileId>=<yyyyMM>=<one flag per day>;
        val entries = markAwayResult.split(";")
        if (entries.isNullOrEmpty()) {
            return
        }

        // Only the first entry is parsed, and it must split into exactly three parts. Otherwise
        // nothing is cached, and the month is saved only if one of its days is selected.
        val firstEntry = entries[0]
        val split = firstEntry.split("=")
        if (split != null && split.size == 3) {
            Timber.d("split: ${split[2]}")
            val foundData = originalServerData.find { markAwayMonthData ->
                markAwayMonthData.year == year && markAwayMonthData.month == month
            }
            // Redraws only when this month is new. drawCalender reapplies every cached month, not
            // just this one.
            if (foundData == null) {
                originalServerData.add(MarkAwayMonthData(year, month, split[2]))
                drawCalender()
            }
        }

    }

    private fun drawCalender() {
        Timber.d("Draw calender")
        val selected = mCalendarView.multiSelectCalendars
        Timber.d("selected: $selected")
        originalServerData.forEach { markAwayMonthData ->
            val maxDays = DateTime(
                markAwayMonthData.year, markAwayMonthData.month, 14,
                12, 0, 0
            ).dayOfMonth().maximumValue
            Timber.d("${markAwayMonthData.year}, ${markAwayMonthData.month}, $maxDays")

            // Months with no stored flags add no selections.
            if (markAwayMonthData.data.isEmpty()) {
                return@forEach
            }

            for (i in 0 until maxDays) {
                // data must hold at least maxDays characters. Any character whose numeric value is
                // not 0 counts as away, including non-digits, whose value is negative.
                val selectedNumber = Character.getNumericValue(markAwayMonthData.data[i])
                val isSelected = selectedNumber != 0
                if (isSelected) {
                    Timber.d("select: ${markAwayMonthData.year}, ${markAwayMonthData.month}, ${i + 1}")
                    val selectedCalendar = Calendar()
                    selectedCalendar.year = markAwayMonthData.year
                    selectedCalendar.month = markAwayMonthData.month
                    selectedCalendar.day = i + 1

                    mCalendarView.putMultiSelect(selectedCalendar)
                }
            }
        }
    }

    private fun initRecyclerView() {
        mProfileRv.layoutManager = LinearLayoutManager(requireContext())
        mMarkAwayListAdapter = MarkAwayListAdapter(requireContext())
        mProfileRv.adapter = mMarkAwayListAdapter

        mMarkAwayListAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<MarkAwayData> {
            override fun onItemClick(item: MarkAwayData, position: Int) {
                // Toggles whether saveMarkAway copies the marks to this profile, then redraws the
                // list.
                item.isCheck = !item.isCheck
                mMarkAwayListAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * The first fetch in onCreateView reads mProfileId, so call this before the view is created.
     */
    fun setCurrentData(profileId: String) {
        mProfileId = profileId
        Timber.d("setCurrentData: $profileId")
    }

    fun setOnMarkAwayListener(onMarkAwayListener: OnMarkAwayListener) {
        // The listener is invoked after a successful post, just before the sheet dismisses itself.
        this.onMarkAwayListener = onMarkAwayListener
    }

    interface OnMarkAwayListener {
        fun onMarkAway()
    }
}
