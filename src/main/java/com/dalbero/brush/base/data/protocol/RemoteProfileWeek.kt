/*
 * Describes one week for a profile; only profileid is required, and every other field, including
 * goal and activities, defaults to null.
 */
package com.dalbero.brush.base.data.protocol

data class RemoteProfileWeek(
        val profileid: String,
        val week: Int? = null,
        val weekstarttimeutc: String? = null,
        val weekendtimeutc: String? = null,
        val goal: RemoteGoal? = null,
        val meetgoal: Boolean? = null,
        val activities: List<RemoteActivity>? = null,
        val vacations: String? = null
)
