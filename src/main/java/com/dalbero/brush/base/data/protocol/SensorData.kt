package com.dalbero.brush.base.data.protocol

import android.os.Parcel
import android.os.Parcelable

/**
 data 키워드
 1. data class
 - 데이터 클래스
 - toString(), hashCode(), equals(), copy(), componentN() 함수를 자동으로 만들어 준다.
 - 데이터 클래스는 final 이므로 상속이 불가능 하다.

 2. Parcelable 인터페이스 구현
 */
data class SensorData(
    var id: String = ""                                   // Sensor id
    , var style : TagStyle = TagStyle.DEFAULT             // Tag Style
    , var tagName: String = ""                            // Tag Custom Name
    , var batteryLevel: Double = 0.toDouble()             // Sensor 배터리 잔여량
    , var batteryPercentage: Double = 0.toDouble()        // Sensor 배터리 잔여량 퍼센트
    , var notification: Boolean = true                    // Sensor 알람 받기 설정
    , var perConsumptionNotification: Boolean = true
    , var idleNotification: Boolean = true
    , var productId: String = ""
    , var profileId: String = ""                          //프로파일 ID
    , var temperature: Double = 0.toDouble()              //온도
    , var temperatureOffset: Int = 0
    , var lastUpdatedTime: String = ""
    , var alarmAmFullHour: Long = 0                       // 오전 알람 시간
    , var alarmPmFullHour: Long = 0                       // 오후 알람 시간
    , var range: Int = 0
    , var createdTime: String = ""
    , var tagSeries: TagSeries = TagSeries.NORMAL

): Parcelable{

    /**
     * writeToParcel 에서 쓴 순서 그대로 Parcel 에서 읽어온다.
     * Boolean 은 Int(1 = true)로, enum 은 ordinal 로 저장되어 있다.
     */
    constructor(source: Parcel) : this(
        source.readString()!!
        , TagStyle.values()[source.readInt()]
        ,  source.readString()!!
        ,  source.readDouble()
        ,  source.readDouble()
        , 1 == source.readInt()
        , 1 == source.readInt()
        , 1 == source.readInt()
        ,  source.readString()!!
        ,  source.readString()!!
        , source.readDouble()
        ,  source.readInt()
        ,  source.readString()!!
        ,  source.readLong()
        ,  source.readLong()
        ,  source.readInt()
        ,  source.readString()!!
        ,  TagSeries.values()[source.readInt()]
    ){
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        writeString(id)
        writeInt(style.ordinal)
        writeString(tagName)
        writeDouble(batteryLevel)
        writeDouble(batteryPercentage)
        writeInt((if(notification) 1 else 0))
        writeInt((if(perConsumptionNotification) 1 else 0))
        writeInt((if(idleNotification) 1 else 0))
        writeString(productId)
        writeString(profileId)
        writeDouble(temperature)
        writeInt(temperatureOffset)
        writeString(lastUpdatedTime)
        writeLong(alarmAmFullHour)
        writeLong(alarmPmFullHour)
        writeInt(range)
        writeString(createdTime)
        writeInt(tagSeries.ordinal)

    }

    /**
     * Parcelable.Creator 인터페이스를 구현하는 익명 객체를 CREATOR 로 노출한다.
     */
    companion object{
        @JvmField val CREATOR =
            object: Parcelable.Creator<SensorData> {
        /**
         * Parcelable 클래스를 역직렬화하기 위해 필요한 CREATOR 상수이며,
         * createFromParcel() 메소드로 SensorData 객체를 만든다.
         */
                override fun createFromParcel(source: Parcel) = SensorData(source)
                override fun newArray(size: Int) = arrayOfNulls<SensorData>(size)

            }
    }

}
