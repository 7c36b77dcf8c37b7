package com.dalbero.brush.hardware.service.impl

import io.reactivex.functions.Function3

internal object HardwareRestServiceImplSyncAllClosure : Function3<Boolean, Boolean, Boolean, Boolean> {
    override fun apply(
        isSyncProfileSuccess: Boolean,
        isSyncDeviceSuccess: Boolean,
        isSyncSessionSuccess: Boolean
    ): Boolean {
        return isSyncProfileSuccess && isSyncDeviceSuccess && isSyncSessionSuccess
    }
}
