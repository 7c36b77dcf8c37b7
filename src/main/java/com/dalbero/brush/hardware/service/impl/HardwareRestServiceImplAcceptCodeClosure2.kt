package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.RemoteProvider
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplAcceptCodeClosure2 : Function<RemoteProvider, ObservableSource<out Boolean>> {
    override fun apply(it: RemoteProvider): ObservableSource<out Boolean> {
        return Observable.just(true)
    }
}
