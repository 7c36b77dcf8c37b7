/*
 * Like BaseFunc, but emits true on status zero and ignores data, so null data still succeeds.
 */
package com.dalbero.brush.base.rx

import com.dalbero.brush.base.data.protocol.BaseResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 将data转换成Boolean值，以便subscribe接收并处理
 */
class BaseFuncBoolean<T> : Function<BaseResponse<T>, Observable<Boolean>> {
    override fun apply(t: BaseResponse<T>): Observable<Boolean> {
        // A nonzero status becomes a BaseException carrying the server's status and message.
        return if (t.status != 0) {
            Observable.error(BaseException(t.status, t.message))
        } else {
            Observable.just(true)
        }
    }
}
