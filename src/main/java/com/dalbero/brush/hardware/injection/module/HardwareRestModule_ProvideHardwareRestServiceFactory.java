/*
 * Supplies HardwareRestService from the module's provides method given the implementation;
 * Dagger's check throws NullPointerException when that method returns null instead.
 */
package com.dalbero.brush.hardware.injection.module;

import com.dalbero.brush.hardware.service.HardwareRestService;
import com.dalbero.brush.hardware.service.impl.HardwareRestServiceImpl;

import dagger.internal.Preconditions;

public final class HardwareRestModule_ProvideHardwareRestServiceFactory {
  public static HardwareRestService provideHardwareRestService(HardwareRestModule instance,
      HardwareRestServiceImpl hardwareRestService) {
    return Preconditions.checkNotNullFromProvides(instance.provideHardwareRestService(hardwareRestService));
  }
}
