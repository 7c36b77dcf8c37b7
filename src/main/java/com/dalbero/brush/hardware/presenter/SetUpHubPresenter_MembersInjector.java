/*
 * Fills the two service fields of an already built SetUpHubPresenter, hardwareRestService and
 * hardwareDeviceService, by direct assignment. Each method sets one field only, so both calls are
 * needed before the presenter has both services, and they may run in either order.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareDeviceService;
import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class SetUpHubPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.SetUpHubPresenter.hardwareRestService")
  public static void injectHardwareRestService(SetUpHubPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }

  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.SetUpHubPresenter.hardwareDeviceService")
  public static void injectHardwareDeviceService(SetUpHubPresenter instance,
      HardwareDeviceService hardwareDeviceService) {
    instance.hardwareDeviceService = hardwareDeviceService;
  }
}
