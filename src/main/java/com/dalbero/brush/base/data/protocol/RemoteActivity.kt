/*
 * Holds one remote activity record as an immutable value whose fields are all nullable and default
 * to null, so a record can be built from whatever subset of fields is available.
 */
package com.dalbero.brush.base.data.protocol

/**
 * As a data class it gets value-based equals, hashCode and copy; readers must null-check every
 * field, including the numeric counters and timer.
 */
data class RemoteActivity(
    val deviceiduserid: String? = null,

    val deviceid: String? = null,

    val profileid: String? = null,

    val hubid: String? = null,

    val userid: String? = null,

    val verdict: String? = null,

    val category: String? = null,

    val createdtime: String? = null,

    val measurementdataid: String? = null,

    val sessioncounter: Int? = null,

    val ticktimer: Long? = null,

    val productid: String? = null,

    val providerid: String? = null,

    val partial: Int? = null,

    val index: Int? = null,

    val detectionid: String? = null,

    val detectionname: String? = null,

    val info: String? = null
)
