/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * ManageDentistPresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class ManageDentistPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.ManageDentistPresenter.hardwareRestService")
  public static void injectHardwareRestService(ManageDentistPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
