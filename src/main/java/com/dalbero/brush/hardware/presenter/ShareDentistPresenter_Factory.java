/*
 * Creates a new ShareDentistPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class ShareDentistPresenter_Factory {
  public static ShareDentistPresenter newInstance() {
    return new ShareDentistPresenter();
  }
}
