/*
 * RxJava mapping function that turns a BaseResponse into a stream of its data or an error.
 */
package com.dalbero.brush.base.rx

import com.dalbero.brush.base.data.protocol.BaseResponse
import com.dalbero.brush.base.rx.exception.DataNullException
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 将data转换成Observable，以便subscribe接收并处理
 */
class BaseFunc<T> : Function<BaseResponse<T>, Observable<T>> {
    override fun apply(t: BaseResponse<T>): Observable<T> {
        // A nonzero status is checked before data, so a failed response never emits data even when
        // data is present.
        return if (t.status != 0) {
            Observable.error(BaseException(t.status, t.message))
        } else if (t.data == null) {
            Observable.error(DataNullException())
        } else {
            Observable.just(t.data)
        }
    }
}
