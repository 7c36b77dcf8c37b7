/*
 * Creates a new ProfileNotificationPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class ProfileNotificationPresenter_Factory {
  public static ProfileNotificationPresenter newInstance() {
    return new ProfileNotificationPresenter();
  }
}
