/*
 * Mutable record of one found device, defaulting to empty strings, zero RSSI and the SENSOR type.
 */
package com.dalbero.brush.hardware.data.protocol

import com.dalbero.brush.base.data.protocol.DeviceType

data class FoundDevice(
    var macAddress: String = "",
    var rssi: Int = 0,
    var deviceType: DeviceType = DeviceType.SENSOR,
    var tagName: String = ""
)
