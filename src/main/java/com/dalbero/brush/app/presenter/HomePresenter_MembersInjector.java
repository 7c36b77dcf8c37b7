/*
 * Sets the hardwareRestService field on a HomePresenter that already exists, so it runs after
 * construction through the factory.
 */
package com.dalbero.brush.app.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class HomePresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.app.presenter.HomePresenter.hardwareRestService")
  public static void injectHardwareRestService(HomePresenter instance,
      HardwareRestService hardwareRestService) {
    // Writes straight to the field, replacing any earlier value.
    instance.hardwareRestService = hardwareRestService;
  }
}
