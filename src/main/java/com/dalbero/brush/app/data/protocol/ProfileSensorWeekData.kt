/*
 * Groups one profile with its optional sensor and weekly activity data, plus an index that
 * defaults to zero.
 */
package com.dalbero.brush.app.data.protocol

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData
import com.dalbero.brush.base.data.protocol.WeekActivityData

data class ProfileSensorWeekData(
    var profileData: ProfileData,
    var sensorData: SensorData? = null,
    var weekActivityData: WeekActivityData? = null,
    var index: Int = 0
)
