/*
 * Sets the hardwareRestService field on a MonthRecordPresenter that already exists, so it runs
 * after construction through the factory.
 */
package com.dalbero.brush.app.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class MonthRecordPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.app.presenter.MonthRecordPresenter.hardwareRestService")
  public static void injectHardwareRestService(MonthRecordPresenter instance,
      HardwareRestService hardwareRestService) {
    // Writes straight to the field, replacing any value already there.
    instance.hardwareRestService = hardwareRestService;
  }
}
