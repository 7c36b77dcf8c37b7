/*
 * Creates a new AddProfilePresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class AddProfilePresenter_Factory {
  public static AddProfilePresenter newInstance() {
    return new AddProfilePresenter();
  }
}
