/*
 * Builds a GetMessagesPresenter through its no-argument constructor; field injection happens
 * separately.
 */
package com.dalbero.brush.app.presenter;

public final class GetMessagesPresenter_Factory {
  public static GetMessagesPresenter newInstance() {
    return new GetMessagesPresenter();
  }
}
