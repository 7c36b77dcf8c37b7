package com.dalbero.brush.hardware.service.impl

import com.dalbero.brush.base.data.protocol.ProfileData
import io.reactivex.functions.Function

internal class HardwareRestServiceImplAddProfileClosure3(
    private val profileData: ProfileData
) : Function<Boolean, ProfileData> {
    override fun apply(it: Boolean): ProfileData {
        return profileData
    }
}
