package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.BrushActivity
import com.dalbero.brush.base.data.protocol.RemoteActivity
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplGetProfileRecordListClosure2 :
    Function<List<RemoteActivity>, ObservableSource<out List<BrushActivity>>> {
    override fun apply(remoteList: List<RemoteActivity>): ObservableSource<out List<BrushActivity>> {
        val brushActivityList = remoteList.map {
            RemoteDataMapper.mapRemoteToBrushActivity(it)
        }
        return Observable.just(brushActivityList)
    }
}
