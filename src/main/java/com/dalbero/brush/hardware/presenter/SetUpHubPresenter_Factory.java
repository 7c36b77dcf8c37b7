/*
 * Creates a new SetUpHubPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class SetUpHubPresenter_Factory {
  public static SetUpHubPresenter newInstance() {
    return new SetUpHubPresenter();
  }
}
