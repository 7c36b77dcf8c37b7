package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.RemoteGoal
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplSetProfileGoalClosure2 : Function<RemoteGoal, ObservableSource<out ProfileGoal>> {
    override fun apply(it: RemoteGoal): ObservableSource<out ProfileGoal> {
        return Observable.just(
            RemoteDataMapper.mapRemoteToProfileGoal(it)
        )
    }
}
