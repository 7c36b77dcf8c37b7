/*
 * Creates a new TrackerDetailPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class TrackerDetailPresenter_Factory {
  public static TrackerDetailPresenter newInstance() {
    return new TrackerDetailPresenter();
  }
}
