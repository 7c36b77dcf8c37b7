/*
 * Supplies HardwareRepository instances for Dagger through one shared factory held in a nested
 * holder class; each get() builds a new repository with its no-argument constructor.
 */
package com.dalbero.brush.hardware.data.repository;

import dagger.internal.Factory;

public final class HardwareRepository_Factory implements Factory<HardwareRepository> {
  @Override
  public HardwareRepository get() {
    return newInstance();
  }

  public static HardwareRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HardwareRepository newInstance() {
    return new HardwareRepository();
  }

  private static final class InstanceHolder {
    private static final HardwareRepository_Factory INSTANCE = new HardwareRepository_Factory();
  }
}
