/*
 * Observer base class that turns stream termination into BaseView calls: onComplete and onError
 * both hide loading, and onError maps each exception type to a view callback. ServerException and
 * Retrofit's HttpException go through reactHttpError, which picks a default string resource per
 * status code when no message was supplied. onSubscribe ignores the disposable.
 */
package com.dalbero.brush.base.rx

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface
import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.base.rx.exception.DataNullException
import com.dalbero.brush.base.rx.exception.ServerException
import com.dalbero.brush.base.rx.exception.UserDeleteException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import timber.log.Timber

/**
 * 订阅方接收数据后的处理统一在此处处理
 */
open class BaseSubscriber<T> (val baseView: BaseView) : Observer<T> {

    override fun onSubscribe(disposable: Disposable) {
    }

    override fun onComplete() {
        Timber.d("onComplete, hideLoading")
        baseView.hideLoading()
    }

    /**
     * Empty default, open for subclasses to handle emitted values.
     */
    override fun onNext(t: T) {
    }

    // 异常处理
    override fun onError(e: Throwable) {
        baseView.hideLoading()
        Timber.e("onError: $e...${e.cause}...${e.message}")

        //自定义异常

        when(e) {
            is BaseException -> baseView.onError(e.msg, e = e)
            is DataNullException -> baseView.onDataIsNull()
            is ServerException -> {
                // ServerException already carries a code and message, so it shares the status-code
                // mapping with HttpException.
                reactHttpError(e.errorCode, e.errorMessage, e)
            }
            //其他异常
            is HttpException -> {
                // The raw error body text becomes the message; string() consumes the body, so it
                // is read once.
                val errorMessage: String? = e.response()?.errorBody()?.string()
                reactHttpError(e.code(), errorMessage, e)
            }
            is UserDeleteException -> {
                // Reports fixed code 600 with no message for the view to interpret.
                baseView.onError(null, 600, e)
            }
            else -> baseView.onError(null, e = e)
        }
    }

    /**
     * rxjava2 集成极光日志上报
     */
    private fun reportExceptionEvent(e: Throwable) {
        // Builds an analytics count event named Exception; a null cause or message is recorded as
        // the text "null".
        val event = CountEvent("Exception")
        event.addKeyValue("cause", e.cause.toString())
        event.addKeyValue("message", e.message.toString())
        JAnalyticsInterface.onEvent(BaseApplication.context, event)
    }

    /**
     * 根据不同的HTTP错误码分发给不同的UI层响应
     */
    private fun reactHttpError(errorCode: Int, errorMessage: String?, e: Throwable) {
        // Example: 404 with a null body sends not_found_error_message; with body text "x" the view
        // gets "x" and 404.
        when (errorCode) {
            400 -> {
                baseView.onError(
                        errorMessage ?: BaseApplication.context.getString(R.string.bad_request_error_message),
                        400,
                        e)
            }
            401 -> baseView.onError(
                    errorMessage ?: BaseApplication.context.getString(R.string.unauthorized_error_message),
                    401,
                    e)
            403 -> baseView.onError(
                    errorMessage ?: BaseApplication.context.getString(R.string.forbidden_error_message),
                    403,
                    e)
            404 -> baseView.onError(
                    errorMessage ?: BaseApplication.context.getString(R.string.not_found_error_message),
                    404,
                    e)
            500 -> baseView.onError(
                    errorMessage ?: BaseApplication.context.getString(R.string.internal_server_error_message),
                    500,
                    e)
            501 -> baseView.onError(
                    errorMessage ?: BaseApplication.context.getString(R.string.internal_server_error_message),
                    501,
                    e)
            // 499 reuses the forbidden string used for 403.
            499 -> baseView.onError(
                    errorMessage ?: BaseApplication.context.getString(R.string.forbidden_error_message),
                    499,
                    e)
            else -> {
                // Other codes, such as 502, pass no message and the default code 0, so the body
                // and status are dropped.
                baseView.onError(null, e = e)
            }
        }
    }
}
