/*
 * Carries one device entry: identity, owner and time fields are required, while settings, readings
 * and the seen-sensor list may be null.
 */
package com.dalbero.brush.base.data.protocol

/**
 * productid is the only var; reassigning it changes equals and hashCode, which matters while the
 * item is a key in a hash-based collection.
 */
data class GetDeviceListItem(
    val deviceid: String,
    val devicetype: DeviceType,
    val devicename: String?,
    val devicedecoration: String?,
    val userid: String,
    val createdtime: String,
    val lastupdatedtime: String,

    val devicecolorinhex: String?,
    val battery: String?,
    val batterypercentage: Double?,
    val temperatureinc: Int?,
    val temperatureoffset: Int?,
    val shakecounter: Int?,
    var productid: String?,
    val orderpercentage: Double?,
    val notification: Boolean?,

    val perconsumptionnotification: Boolean?,
    val idlenotification: Boolean?,
    val alarmamfullhour: Long?,
    val alarmpmfullhour: Long?,
    val profileid: String?,

    val seensensors: List<HubSeenSensorItem>?,
    val fwversion: String?,
)
