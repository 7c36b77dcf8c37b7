package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.rx.exception.ServerException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import retrofit2.Response

internal object HardwareRestServiceImplDeleteRecordClosure2 : Function<Response<Void>, ObservableSource<out Boolean>> {
    override fun apply(it: Response<Void>): ObservableSource<out Boolean> {
        return if (it.isSuccessful) Observable.just(true)
        else Observable.error(ServerException(it.code(), it.errorBody()?.string()))
    }
}
