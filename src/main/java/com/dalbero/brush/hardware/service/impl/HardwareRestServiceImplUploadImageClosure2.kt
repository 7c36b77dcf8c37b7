package com.dalbero.brush.hardware.service.impl

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplUploadImageClosure2 : Function<String, ObservableSource<out String>> {
    override fun apply(it: String): ObservableSource<out String> {
        return Observable.just(it)
    }
}
