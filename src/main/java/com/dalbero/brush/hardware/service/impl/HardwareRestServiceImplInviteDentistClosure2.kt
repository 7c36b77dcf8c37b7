package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.RemoteInviteUser
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplInviteDentistClosure2 :
    Function<RemoteInviteUser, ObservableSource<out Boolean>> {
    override fun apply(it: RemoteInviteUser): ObservableSource<out Boolean> {
        return Observable.just(true)
    }
}
