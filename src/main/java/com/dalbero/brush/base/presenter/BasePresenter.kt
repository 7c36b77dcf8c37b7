/*
 * Base presenter holding an injected Context and LifecycleProvider and a view; checkNetWork
 * reports lost connectivity to that view.
 */
package com.dalbero.brush.base.presenter

import android.content.Context
import com.dalbero.brush.base.R
import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.base.utils.NetWorkUtils
import com.trello.rxlifecycle3.LifecycleProvider
import javax.inject.Inject

open class BasePresenter<T : BaseView> {

    @Inject
    lateinit var context: Context
    @Inject
    lateinit var lifecycleProvider: LifecycleProvider<*>
    /**
     * Not injected, so it must be assigned before checkNetWork runs or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mView: T

    /**
     * 检查网络连接状态
     * 如果没有网络，则提示用户打开网络
     */
    fun checkNetWork(): Boolean {
        val netAvailable = NetWorkUtils.isNetWorkAvailable()
        if (!netAvailable) {
            // The error code and throwable fall back to BaseView's defaults, 0 and null.
            mView.onError(context.getString(R.string.error_no_network_message))
        }
        return netAvailable
    }

}
