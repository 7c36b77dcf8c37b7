/*
 * Wraps one optional ProfileData, which is mutable and starts as null.
 */
package com.dalbero.brush.hardware.data.protocol

import com.dalbero.brush.base.data.protocol.ProfileData

data class ChooseProfileData(
    var profileData: ProfileData? = null
)
