/*
 * Creates a new ManageDentistPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class ManageDentistPresenter_Factory {
  public static ManageDentistPresenter newInstance() {
    return new ManageDentistPresenter();
  }
}
