/*
 * Puts the given HardwareRestService into the hardwareRestService field of an already built
 * TrackerDetailPresenter; the direct assignment needs that field to be non-private.
 */
package com.dalbero.brush.hardware.presenter;

import com.dalbero.brush.hardware.service.HardwareRestService;

import dagger.internal.InjectedFieldSignature;

public final class TrackerDetailPresenter_MembersInjector {
  @InjectedFieldSignature("com.dalbero.brush.hardware.presenter.TrackerDetailPresenter.hardwareRestService")
  public static void injectHardwareRestService(TrackerDetailPresenter instance,
      HardwareRestService hardwareRestService) {
    instance.hardwareRestService = hardwareRestService;
  }
}
