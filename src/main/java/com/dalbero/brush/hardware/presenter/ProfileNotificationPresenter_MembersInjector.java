/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * ProfileNotificationPresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class ProfileNotificationPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.ProfileNotificationPresenter.hardwareRestService")
  public static void injectHardwareRestService(ProfileNotificationPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
