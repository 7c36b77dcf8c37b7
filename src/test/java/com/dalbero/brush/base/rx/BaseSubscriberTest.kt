/*
 * Robolectric tests of how BaseSubscriber reports to a BaseView and how BaseFunc unwraps a
 * BaseResponse. deliver subscribes a BaseSubscriber whose onNext records "next t", and the view
 * records its onError and onDataIsNull calls. Each source's effects therefore come back as an
 * ordered list of lines to compare.
 */
package com.dalbero.brush.base.rx

import com.dalbero.brush.base.R
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.BaseResponse
import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.base.rx.exception.ServerException
import com.dalbero.brush.base.rx.exception.UserDeleteException
import io.reactivex.Observable
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class BaseSubscriberTest {

    /** What the view was told, one line a call. */
    private val calls = mutableListOf<String>()

    private val view = object : BaseView {
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun onError(message: String?, errorCode: Int, e: Throwable?) {
            calls += "error $errorCode $message"
        }
        override fun onDataIsNull() {
            calls += "null"
        }
    }

    /**
     * calls is cleared first so each result holds only this source's lines, and the copy returned
     * is not affected by later clears.
     */
    private fun <T> deliver(source: Observable<T>): List<String> {
        calls.clear()
        source.subscribe(object : BaseSubscriber<T>(view) {
            override fun onNext(t: T) {
                calls += "next $t"
            }
        })
        return calls.toList()
    }

    @Before
    fun setUp() {
        // Set before each test because the forbidden message is read from string resources through
        // this context.
        BaseApplication.context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun httpErrorsReachTheViewWithTheirCodeAndMessage() {
        val forbidden = BaseApplication.context.getString(R.string.forbidden_error_message)
        // A ServerException's own code and message reach the view unchanged.
        assertEquals(listOf("error 404 gone"), deliver(Observable.error<Int>(ServerException(404, "gone"))))
        // 499: the sign-in expired; the screens sign the user out on this code
        assertEquals(listOf("error 499 $forbidden"), deliver(Observable.error<Int>(ServerException(499, null))))
        // Not every ServerException passes its code through: 502 arrives as code 0 with a null
        // message.
        assertEquals(listOf("error 0 null"), deliver(Observable.error<Int>(ServerException(502, "bad gateway"))))
        // Retrofit's HttpException reports its HTTP status as the code and the error body's text
        // as the message.
        val http = HttpException(Response.error<Int>(401, "expired".toResponseBody()))
        assertEquals(listOf("error 401 expired"), deliver(Observable.error<Int>(http)))
        // UserDeleteException arrives as code 600 with no message.
        assertEquals(listOf("error 600 null"), deliver(Observable.error<Int>(UserDeleteException())))
    }

    @Test
    fun baseFuncTurnsTheResponseStatusIntoDataOrErrors() {
        // BaseFunc serves as the flatMap function, so each response turns into data, an error or
        // an empty-data signal.
        fun through(response: BaseResponse<Int?>) = deliver(Observable.just(response).flatMap(BaseFunc<Int?>()))
        assertEquals(listOf("next 5"), through(BaseResponse(0, "", 5)))
        // A nonzero status becomes an error with code 0 and the response's message, even when data
        // is present.
        assertEquals(listOf("error 0 no such profile"), through(BaseResponse(7, "no such profile", 5)))
        // Status 0 with null data calls onDataIsNull instead of onNext.
        assertEquals(listOf("null"), through(BaseResponse(0, "", null)))
    }
}
