/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * ProfileDetailPresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class ProfileDetailPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.ProfileDetailPresenter.hardwareRestService")
  public static void injectHardwareRestService(ProfileDetailPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
