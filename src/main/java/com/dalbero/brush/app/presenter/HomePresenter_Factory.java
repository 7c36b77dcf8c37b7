/*
 * Builds a HomePresenter through its no-argument constructor; field injection happens separately.
 */
package com.dalbero.brush.app.presenter;

public final class HomePresenter_Factory {
  public static HomePresenter newInstance() {
    return new HomePresenter();
  }
}
