/*
 * Builds a MonthRecordPresenter through its no-argument constructor; field injection happens
 * separately.
 */
package com.dalbero.brush.app.presenter;

public final class MonthRecordPresenter_Factory {
  public static MonthRecordPresenter newInstance() {
    return new MonthRecordPresenter();
  }
}
