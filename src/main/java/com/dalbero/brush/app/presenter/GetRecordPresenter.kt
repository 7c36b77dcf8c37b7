/*
 * Loads a profile's BrushActivity records between two times and passes them to GetRecordView. No
 * request is made when checkNetWork reports no network.
 */
package com.dalbero.brush.app.presenter

import com.dalbero.brush.app.presenter.view.GetRecordView
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.service.HardwareRestService
import javax.inject.Inject
import org.joda.time.DateTime
import timber.log.Timber

class GetRecordPresenter @Inject constructor() : BasePresenter<GetRecordView>() {

    private val TAG = GetRecordPresenter::class.java.simpleName

    @Inject lateinit var hardwareRestService: HardwareRestService

    fun getMonthRecordList(profileId: String, startTime: DateTime, endTime: DateTime) {
        if (!checkNetWork()) return
        Timber.d("getMonthRecordList showLoading")
        // The indicator is shown before subscribing and hidden in onNext ahead of
        // onGetMonthRecordResult, so the view gets the list with loading already cleared. Failure
        // handling is left to BaseSubscriber.
        mView.showLoading()
        execute(hardwareRestService.getProfileRecordList(profileId, startTime, endTime),
            object : BaseSubscriber<List<BrushActivity>>(mView) {
                override fun onNext(t: List<BrushActivity>) {
                    Timber.d("getMonthRecordList hideLoading")
                    mView.hideLoading()
                    mView.onGetMonthRecordResult(t)
                }
            }, lifecycleProvider
        )
    }
}
