package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.MessageData
import com.dalbero.brush.base.data.protocol.RemoteMessage
import com.dalbero.brush.hardware.service.mapper.RemoteDataMapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object HardwareRestServiceImplGetMessagesClosure2 :
    Function<List<RemoteMessage>, ObservableSource<out List<MessageData>>> {
    override fun apply(it: List<RemoteMessage>): ObservableSource<out List<MessageData>> {
        val messageDataList = arrayListOf<MessageData>()
        it.forEach {
            messageDataList.add(RemoteDataMapper.mapRemoteToMessageData(it))
        }
        return Observable.just(messageDataList)
    }
}
