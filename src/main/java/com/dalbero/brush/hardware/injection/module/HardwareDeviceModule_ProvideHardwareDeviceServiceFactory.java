/*
 * Supplies HardwareDeviceService by calling the module's provides method with the implementation;
 * Dagger's check throws NullPointerException if that method returns null, so null is never
 * injected.
 */
package com.dalbero.brush.hardware.injection.module;

import com.dalbero.brush.hardware.service.HardwareDeviceService;
import com.dalbero.brush.hardware.service.impl.HardwareDeviceServiceImpl;

import dagger.internal.Preconditions;

public final class HardwareDeviceModule_ProvideHardwareDeviceServiceFactory {
  public static HardwareDeviceService provideHardwareDeviceService(HardwareDeviceModule instance,
      HardwareDeviceServiceImpl hardwareDeviceService) {
    return Preconditions.checkNotNullFromProvides(instance.provideHardwareDeviceService(hardwareDeviceService));
  }
}
