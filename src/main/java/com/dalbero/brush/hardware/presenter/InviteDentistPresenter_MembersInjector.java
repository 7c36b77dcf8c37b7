/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * InviteDentistPresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class InviteDentistPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.InviteDentistPresenter.hardwareRestService")
  public static void injectHardwareRestService(InviteDentistPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
