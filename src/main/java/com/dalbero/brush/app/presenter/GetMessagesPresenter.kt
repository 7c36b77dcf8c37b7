/*
 * Fetches messages and a profile's BrushActivity records for a time range through
 * HardwareRestService and hands each list to GetMessagesView. Each call returns early when
 * checkNetWork fails. Otherwise it passes the request to execute with lifecycleProvider and a
 * BaseSubscriber built with the view, and the view receives the result in onNext.
 */
package com.dalbero.brush.app.presenter

import com.dalbero.brush.app.presenter.view.GetMessagesView
import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.hardware.service.HardwareRestService
import javax.inject.Inject
import org.joda.time.DateTime
import timber.log.Timber

class GetMessagesPresenter @Inject constructor() : BasePresenter<GetMessagesView>() {

    private val TAG = GetMessagesPresenter::class.java.simpleName

    @Inject lateinit var hardwareRestService: HardwareRestService

    fun getMessages(startTime: DateTime, endTime: DateTime) {
        if (!checkNetWork()) return
        Timber.d("getMessages showLoading")
        // No loading indicator is shown for messages; onNext passes the list straight to
        // onGetMessagesResult.
        execute(hardwareRestService.getMessages(startTime, endTime),
            object : BaseSubscriber<List<MessageData>>(mView) {
                override fun onNext(t: List<MessageData>) {
                    Timber.d("getMessages hideLoading")
                    mView.onGetMessagesResult(t)
                }
            }, lifecycleProvider
        )
    }

    fun getMonthRecordList(profileId: String, startTime: DateTime, endTime: DateTime) {
        if (!checkNetWork()) return
        Timber.d("getMonthRecordList showLoading")
        // Loading is shown before the request and hidden in onNext just before the list is
        // delivered. Any other outcome is left to BaseSubscriber, which holds the view.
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
