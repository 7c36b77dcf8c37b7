/*
 * Holds a registration reply: three required strings plus nullable details, with the colour and
 * both times carried as strings.
 */
package com.dalbero.brush.base.data.protocol

data class RegisterDeviceResp(
    val deviceid: String,
    val userid: String,
    val devicetype: String,
    val devicename:String? = null,
    val devicecolorinhex:String? = null,
    val devicedecoration:String? = null,
    val createdtime:String? = null,
    val lastupdatedtime:String? = null,
    val batterypercentage: Double? = null,
    val temperatureoffset: Int? = null
)
