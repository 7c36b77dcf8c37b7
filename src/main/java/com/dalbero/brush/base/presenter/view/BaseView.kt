/*
 * Callbacks that presenters and subscribers use to drive loading and error UI.
 */
package com.dalbero.brush.base.presenter.view

/**
 * 基础视图
 */
interface BaseView {

    fun showLoading()

    fun hideLoading()

    fun onError(message: String?, errorCode: Int = 0, e: Throwable? = null)

    fun onDataIsNull() {}
}
