/*
 * Creates a new InviteDentistPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class InviteDentistPresenter_Factory {
  public static InviteDentistPresenter newInstance() {
    return new InviteDentistPresenter();
  }
}
