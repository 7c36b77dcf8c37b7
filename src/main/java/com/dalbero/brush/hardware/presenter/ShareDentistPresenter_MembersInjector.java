/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * ShareDentistPresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class ShareDentistPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.ShareDentistPresenter.hardwareRestService")
  public static void injectHardwareRestService(ShareDentistPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
