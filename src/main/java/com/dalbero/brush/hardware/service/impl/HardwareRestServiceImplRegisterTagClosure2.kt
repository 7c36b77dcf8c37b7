package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.RegisterDeviceResp
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import com.dalbero.brush.provider.cache.GlobalCache
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplRegisterTagClosure2 : Function<RegisterDeviceResp, ObservableSource<out Boolean>> {
    override fun apply(it: RegisterDeviceResp): ObservableSource<out Boolean> {
        val tagData: SensorData = RemoteDataMapper.mapRegisterResponseToTagData(it)

        val cacheList = GlobalCache.cacheSensorList
        if (cacheList != null) {
            // Add the registered tag to the cache only if it is not there yet
            val find = cacheList.find { findIt ->
                findIt.id == tagData.id
            }
            if (find == null) {
                val copyList = cacheList.toMutableList()
                copyList.add(tagData)
                GlobalCache.cacheSensorList = copyList
            }
        } else {
            GlobalCache.cacheSensorList = mutableListOf(tagData)
        }

        return Observable.just(true)
    }
}
