package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.GetOnGoingSessionListItem
import com.dalbero.brush.base.data.protocol.SessionData
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import com.dalbero.brush.provider.cache.GlobalCache
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplGetSessionListClosure2 :
    Function<List<GetOnGoingSessionListItem>, ObservableSource<out Boolean>> {
    override fun apply(it: List<GetOnGoingSessionListItem>): ObservableSource<out Boolean> {
        val sessionList = arrayListOf<SessionData>()
        it.forEach {
            sessionList.add(RemoteDataMapper.mapRemoteToSessionData(it))
        }
        GlobalCache.setCacheSessionList(sessionList)
        return Observable.just(true)
    }
}
