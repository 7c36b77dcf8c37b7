/*
 * Fills the two service fields of an already built SetUpTagPresenter, hardwareRestService and
 * hardwareDeviceService, by direct assignment. Each method sets one field only, so both calls are
 * needed before the presenter has both services, and they may run in either order.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareDeviceService;
import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class SetUpTagPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.SetUpTagPresenter.hardwareRestService")
  public static void injectHardwareRestService(SetUpTagPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }

  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.SetUpTagPresenter.hardwareDeviceService")
  public static void injectHardwareDeviceService(SetUpTagPresenter instance,
      HardwareDeviceService hardwareDeviceService) {
    instance.hardwareDeviceService = hardwareDeviceService;
  }
}
