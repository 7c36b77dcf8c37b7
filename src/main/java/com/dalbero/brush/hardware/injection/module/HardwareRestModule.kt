/*
 * Binds HardwareRestService to HardwareRestServiceImpl, which the presenters' injected
 * hardwareRestService fields receive when Dagger builds them.
 */
package com.dalbero.brush.hardware.injection.module

import com.dalbero.brush.hardware.service.HardwareRestService
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl

import dagger.Module
import dagger.Provides

@Module
class HardwareRestModule {

    @Provides
    fun provideHardwareRestService(hardwareRestService: HardwareRestServiceImpl): HardwareRestService {
        return hardwareRestService
    }
}
