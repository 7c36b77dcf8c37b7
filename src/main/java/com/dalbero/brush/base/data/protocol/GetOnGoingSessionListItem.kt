/*
 * Carries one session entry for a user and device, with all seven fields required and read-only.
 */
package com.dalbero.brush.base.data.protocol

data class GetOnGoingSessionListItem(
    val userid: String,
    val deviceid: String,
    val sessioncounter: Long,
    val issessioncomplete: Boolean,
    val activitycounter: Int,
    val productdepletingservingcount: Long,
    val createdtime: String,
)
