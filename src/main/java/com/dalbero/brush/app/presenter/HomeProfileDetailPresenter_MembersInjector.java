/*
 * Sets the hardwareRestService field on a HomeProfileDetailPresenter that already exists, so it
 * runs after construction through the factory.
 */
package com.dalbero.brush.app.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class HomeProfileDetailPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.app.presenter.HomeProfileDetailPresenter.hardwareRestService")
  public static void injectHardwareRestService(HomeProfileDetailPresenter instance,
      HardwareRestService hardwareRestService) {
    // Writes straight to the field, replacing any value already there.
    instance.hardwareRestService = hardwareRestService;
  }
}
