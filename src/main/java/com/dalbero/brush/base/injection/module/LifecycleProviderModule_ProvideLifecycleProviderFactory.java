/*
 * Supplies a LifecycleProvider to Dagger by calling the module's provideLifecycleProvider on each
 * get(), with no caching here. Preconditions.checkNotNullFromProvides throws a
 * NullPointerException if the module returns null, so a null never reaches an injection site.
 */
package com.dalbero.brush.base.injection.module;

import com.trello.rxlifecycle3.LifecycleProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger提供生命周期工具类
 */
public final class LifecycleProviderModule_ProvideLifecycleProviderFactory implements Factory<LifecycleProvider<?>> {
  private final LifecycleProviderModule module;

  public LifecycleProviderModule_ProvideLifecycleProviderFactory(LifecycleProviderModule module) {
    this.module = module;
  }

  @Override
  public LifecycleProvider<?> get() {
    return provideLifecycleProvider(module);
  }

  public static LifecycleProviderModule_ProvideLifecycleProviderFactory create(LifecycleProviderModule module) {
    return new LifecycleProviderModule_ProvideLifecycleProviderFactory(module);
  }

  public static LifecycleProvider<?> provideLifecycleProvider(LifecycleProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideLifecycleProvider());
  }
}
