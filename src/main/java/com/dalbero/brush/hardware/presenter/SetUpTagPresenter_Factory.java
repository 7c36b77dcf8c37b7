/*
 * Creates a new SetUpTagPresenter on every call with its no-argument constructor.
 */
package com.dalbero.brush.hardware.presenter;

public final class SetUpTagPresenter_Factory {
  public static SetUpTagPresenter newInstance() {
    return new SetUpTagPresenter();
  }
}
