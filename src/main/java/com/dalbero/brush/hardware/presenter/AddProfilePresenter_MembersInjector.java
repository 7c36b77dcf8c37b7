/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * AddProfilePresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class AddProfilePresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.AddProfilePresenter.hardwareRestService")
  public static void injectHardwareRestService(AddProfilePresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
