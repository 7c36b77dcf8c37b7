/*
 * Binds HardwareDeviceService to HardwareDeviceServiceImpl, so injection sites ask for the
 * interface while Dagger supplies the implementation.
 */
package com.dalbero.brush.hardware.injection.module

import com.dalbero.brush.hardware.service.HardwareDeviceService
import com.dalbero.brush.hardware.service.impl.HardwareDeviceServiceImpl

import dagger.Module
import dagger.Provides

@Module
class HardwareDeviceModule {

    @Provides
    fun provideHardwareDeviceService(hardwareDeviceService: HardwareDeviceServiceImpl): HardwareDeviceService {
        return hardwareDeviceService
    }
}
