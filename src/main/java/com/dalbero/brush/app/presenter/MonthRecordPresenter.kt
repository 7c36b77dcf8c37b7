/*
 * Loads one profile's brushing records for a time range, then fetches away marks for a month and
 * gives both to the view in one callback. getMonthRecordList shows loading and passes its list
 * into getMarkAway. getMarkAway hides loading only when its request answers or its network check
 * fails, so one loading state covers both calls.
 */
package com.dalbero.brush.app.presenter

import com.dalbero.brush.app.presenter.view.MonthRecordView
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.service.HardwareRestService
import javax.inject.Inject
import org.joda.time.DateTime
import timber.log.Timber

class MonthRecordPresenter @Inject constructor(): BasePresenter<MonthRecordView>() {
    private val TAG = MonthRecordPresenter::class.java.simpleName

    @Inject
    lateinit var hardwareRestService: HardwareRestService

    // 得到某个用户在时间范围内的记录，然后再取该月的离开标记
    fun getMonthRecordList(profileId: String, startTime: DateTime, endTime: DateTime) {
        if (!checkNetWork()) {
            return
        }
        Timber.d("getMonthRecordList showLoading")
        mView.showLoading()
        execute(hardwareRestService.getProfileRecordList(profileId, startTime, endTime), object : BaseSubscriber<List<BrushActivity>>(mView) {
            override fun onNext(t: List<BrushActivity>) {
                Timber.d("getMonthRecordList hideLoading")
                // Year and month come from endTime, so a range that crosses a month boundary gets
                // marks only for the month it ends in. Joda-Time's monthOfYear runs from 1 to 12.
                getMarkAway(profileId, endTime.year, endTime.monthOfYear, t)
            }

        }, lifecycleProvider)
    }

    fun getMarkAway(profileId: String, year: Int, month: Int, recordDataList: List<BrushActivity>) {
        if (!checkNetWork()) {
            // getMonthRecordList showed loading, so it must be hidden here before returning. The
            // fetched records are dropped.
            mView.hideLoading()
            return
        }
        Timber.d("getMarkAway showLoading")
        execute(hardwareRestService.getMarkAway(profileId, year, month), object : BaseSubscriber<String>(mView) {
            override fun onNext(t: String) {
                Timber.d("getMarkAway hideLoading")
                mView.hideLoading()
                mView.onGetMarkAwayResult(t, recordDataList, year, month)
            }
        }, lifecycleProvider)
    }
}
