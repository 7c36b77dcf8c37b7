/*
 * Creates a new RemoveDevicePresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class RemoveDevicePresenter_Factory {
  public static RemoveDevicePresenter newInstance() {
    return new RemoveDevicePresenter();
  }
}
