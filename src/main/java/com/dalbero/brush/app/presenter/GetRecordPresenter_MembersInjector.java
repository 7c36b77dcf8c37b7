/*
 * Sets the hardwareRestService field on a GetRecordPresenter that already exists, so it runs after
 * construction through the factory.
 */
package com.dalbero.brush.app.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class GetRecordPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.app.presenter.GetRecordPresenter.hardwareRestService")
  public static void injectHardwareRestService(GetRecordPresenter instance,
      HardwareRestService hardwareRestService) {
    // Writes straight to the field, replacing any earlier value.
    instance.hardwareRestService = hardwareRestService;
  }
}
