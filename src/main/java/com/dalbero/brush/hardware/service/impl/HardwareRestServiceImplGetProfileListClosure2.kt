package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.RemoteProfile
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import com.dalbero.brush.provider.cache.GlobalCache
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplGetProfileListClosure2 :
    Function<List<RemoteProfile>, ObservableSource<out Boolean>> {
    override fun apply(it: List<RemoteProfile>): ObservableSource<out Boolean> {
        val profileList = arrayListOf<ProfileData>()
        it.forEach {
            profileList.add(RemoteDataMapper.mapRemoteToProfileData(it))
        }
        GlobalCache.setCacheProfileList(profileList)
        return Observable.just(true)
    }
}
