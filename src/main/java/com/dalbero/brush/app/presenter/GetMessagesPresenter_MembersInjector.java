/*
 * Sets the hardwareRestService field on a GetMessagesPresenter that already exists, so it runs
 * after construction through the factory.
 */
package com.dalbero.brush.app.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class GetMessagesPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.app.presenter.GetMessagesPresenter.hardwareRestService")
  public static void injectHardwareRestService(GetMessagesPresenter instance,
      HardwareRestService hardwareRestService) {
    // Writes straight to the field, replacing any value already there.
    instance.hardwareRestService = hardwareRestService;
  }
}
