package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.RemoteProfileWeek
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import com.dalbero.brush.provider.cache.GlobalCache
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class HardwareRestServiceImplGetProfileWeekActivityListClosure2(private val isSetCache: Boolean) :
    Function<List<RemoteProfileWeek>, ObservableSource<out List<WeekActivityData>>> {
    override fun apply(it: List<RemoteProfileWeek>): ObservableSource<out List<WeekActivityData>> {
        val weekDataList = arrayListOf<WeekActivityData>()
        it.forEach {
            weekDataList.add(RemoteDataMapper.mapRemoteToWeekActivityData(it))
        }
        if (isSetCache) GlobalCache.setCacheWeekActivityList(weekDataList)
        return Observable.just(weekDataList)
    }
}
