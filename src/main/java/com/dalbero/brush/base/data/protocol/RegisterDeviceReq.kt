/*
 * Carries a device registration request: three required strings, and every other setting is
 * nullable with a null default.
 */
package com.dalbero.brush.base.data.protocol

/**
 * Only the last four fields are var, so they can be reassigned after construction.
 */
data class RegisterDeviceReq(
    val deviceid: String,
    val userid: String,
    val devicetype: String,
    val devicedecoration:String? = null,
    val devicename:String? = null,
    val devicecolorinhex:Int? = null,
    val orderpercentage:Double? = null,
    val alarmamfullhour:Long? = null,
    val alarmpmfullhour:Long? = null,
    var notification: Boolean? = null,
    var perconsumptionnotification: Boolean? = null,
    var idlenotification: Boolean? = null,
    var temperatureoffset: Int? = null

)
