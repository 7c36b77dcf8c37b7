/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * RemoveDevicePresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class RemoveDevicePresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.RemoveDevicePresenter.hardwareRestService")
  public static void injectHardwareRestService(RemoveDevicePresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
