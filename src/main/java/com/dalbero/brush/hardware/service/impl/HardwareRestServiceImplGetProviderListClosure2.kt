package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.ProviderData
import com.dalbero.brush.base.data.protocol.RemoteProvider
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import com.dalbero.brush.provider.cache.GlobalCache
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplGetProviderListClosure2 :
    Function<List<RemoteProvider>, ObservableSource<out Boolean>> {
    override fun apply(it: List<RemoteProvider>): ObservableSource<out Boolean> {
        val providerList = arrayListOf<ProviderData>()
        it.forEach {
            providerList.add(RemoteDataMapper.mapRemoteToProviderData(it))
        }
        GlobalCache.setCacheProviderList(providerList)
        return Observable.just(true)
    }
}
