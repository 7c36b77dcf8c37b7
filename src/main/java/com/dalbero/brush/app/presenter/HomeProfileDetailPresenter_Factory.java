/*
 * Builds a HomeProfileDetailPresenter through its no-argument constructor; field injection happens
 * separately.
 */
package com.dalbero.brush.app.presenter;

public final class HomeProfileDetailPresenter_Factory {
  public static HomeProfileDetailPresenter newInstance() {
    return new HomeProfileDetailPresenter();
  }
}
