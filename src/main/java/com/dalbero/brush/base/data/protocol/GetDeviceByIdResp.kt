/*
 * Holds device id, user id, type as plain string, and nullable name defaulting null.
 */
package com.dalbero.brush.base.data.protocol

data class GetDeviceByIdResp(
    val deviceid: String,
    val userid: String,
    val devicetype: String,
    val devicename: String? = null
)
