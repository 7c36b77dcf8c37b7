/*
 * Builds a GetRecordPresenter through its no-argument constructor; field injection happens
 * separately.
 */
package com.dalbero.brush.app.presenter;

public final class GetRecordPresenter_Factory {
  public static GetRecordPresenter newInstance() {
    return new GetRecordPresenter();
  }
}
