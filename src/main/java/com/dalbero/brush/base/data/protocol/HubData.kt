package com.dalbero.brush.base.data.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A hub of the user, with the trackers it has seen lately.
 */
@Parcelize
data class HubData(
    var id: String = "",
    var hubName: String = "",
    var firmwareVersion: String = "",
    var seenSensors: List<HubSeenSensorItem> = emptyList()
) : Parcelable
