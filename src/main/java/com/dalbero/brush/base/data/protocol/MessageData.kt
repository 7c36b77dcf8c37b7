/*
 * Carries one message's fields between Android components. @Parcelize generates the Parcelable
 * code, every property has a default, and only subType may be null.
 */
package com.dalbero.brush.base.data.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MessageData(
    var messageId:String = "",
    var type:MessageType = MessageType.SYSTEM_TO_CUSTOMER,
    var title:String = "",
    var body:String = "",
    var createTime:String = "",
    var lastUpdatedTime:String = "",
    var senderName:String = "",
    var avantar:String = "",
    var subType:MessageSubType? = null,
    var extra:String = "",
    var subReceipientId:String = ""
):Parcelable
