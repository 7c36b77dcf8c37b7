/*
 * Creates a new ProfileDetailPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class ProfileDetailPresenter_Factory {
  public static ProfileDetailPresenter newInstance() {
    return new ProfileDetailPresenter();
  }
}
