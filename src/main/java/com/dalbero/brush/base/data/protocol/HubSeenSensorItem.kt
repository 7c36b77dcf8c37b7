package com.dalbero.brush.base.data.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A tracker a hub has seen (server JSON keys): advertisingpower is the signal strength (RSSI, dBm) the hub
 * received its advertising at.
 */
@Parcelize
data class HubSeenSensorItem(
    val deviceid: String = "",
    val advertisingpower: Int = 0
) : Parcelable
