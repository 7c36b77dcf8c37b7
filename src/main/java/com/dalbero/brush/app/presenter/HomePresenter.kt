/*
 * Syncs all data, loads week activity for a list of profile ids and fetches bound provider users
 * through HardwareRestService for HomeView. The first two methods check NetWorkUtils first. With
 * no network they still hide loading and fire their result callback, so the view moves on as it
 * would after a successful call.
 */
package com.dalbero.brush.app.presenter

import com.dalbero.brush.app.presenter.view.HomeView
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.ext.execute
import com.dalbero.brush.base.presenter.BasePresenter
import com.dalbero.brush.base.rx.BaseSubscriber
import com.dalbero.brush.base.utils.NetWorkUtils
import com.dalbero.brush.hardware.service.HardwareRestService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

class HomePresenter @Inject constructor() : BasePresenter<HomeView>() {

    @Inject lateinit var hardwareRestService: HardwareRestService

    fun syncAll() {
        if (!NetWorkUtils.isNetWorkAvailable()) {
            mView.hideLoading()
            mView.onSyncAllResult()
            return
        }
        Timber.d("syncAll showLoading")
        mView.showLoading()
        execute(hardwareRestService.syncAll(),
            object : BaseSubscriber<Boolean>(mView) {
                override fun onNext(success: Boolean) {
                    // The Boolean from syncAll is ignored; onSyncAllResult fires whether it is
                    // true or false.
                    mView.onSyncAllResult()
                }
            }, lifecycleProvider
        )
    }

    fun getProfileWeekActivityList(profileIdList: List<String>) {
        if (!NetWorkUtils.isNetWorkAvailable()) {
            mView.hideLoading()
            mView.onGetProfileWeekActivityResult()
            return
        }
        Timber.d("getProfileWeekActivityList showLoading")
        // This method never shows loading itself; it only hides it, both offline and in onNext.
        execute(hardwareRestService.getProfileWeekActivityList(profileIdList),
            object : BaseSubscriber<List<WeekActivityData>>(mView) {
                override fun onNext(t: List<WeekActivityData>) {
                    Timber.d("getProfileWeekActivityList hideLoading")
                    mView.hideLoading()
                    // The fetched list is not forwarded; the view is only told that the call
                    // finished.
                    mView.onGetProfileWeekActivityResult()
                }
            }, lifecycleProvider
        )
    }

    fun getProviderUserList() {
        Timber.d("getProviderUserList")
        // Unlike the other methods, this one skips the network check and execute. It subscribes
        // directly, does the work on the io scheduler and delivers on the main thread. Its error
        // and completion handlers are empty, so a failure reaches the view in no way.
        hardwareRestService.getBindProviderUserList()
            .compose(lifecycleProvider.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { mView.onGetProviderUserList(it) }, Consumer {  }, Action {  })
    }
}
