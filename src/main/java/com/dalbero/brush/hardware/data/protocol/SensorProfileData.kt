/*
 * Pairs a required SensorData with an optional ProfileData, which is null when omitted.
 */
package com.dalbero.brush.hardware.data.protocol

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.data.protocol.SensorData

data class SensorProfileData(
    var sensorData: SensorData,
    var profileData: ProfileData? = null
)
