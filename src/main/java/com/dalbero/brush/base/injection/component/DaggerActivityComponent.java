/*
 * Builds the activity-level component. The Builder collects an ActivityModule, a
 * LifecycleProviderModule and the parent AppComponent, and build() rejects any of them that is
 * missing. The component then answers context() from the parent and lifecycleProvider() from the
 * module on every call. activity() is answered from a provider that caches its first result.
 */
package com.dalbero.brush.base.injection.component;

import android.app.Activity;
import android.content.Context;

import com.dalbero.brush.base.injection.module.ActivityModule;
import com.dalbero.brush.base.injection.module.LifecycleProviderModule;
import com.dalbero.brush.base.injection.module.LifecycleProviderModule_ProvideLifecycleProviderFactory;
import com.trello.rxlifecycle3.LifecycleProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Written by hand in the shape of Dagger's generated component for {@link ActivityComponent}.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  private final AppComponent appComponent;

  private final LifecycleProviderModule lifecycleProviderModule;

  private final Provider<Activity> provideActivityProvider;

  private DaggerActivityComponent(ActivityModule activityModuleParam,
      LifecycleProviderModule lifecycleProviderModuleParam, AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    this.lifecycleProviderModule = lifecycleProviderModuleParam;
    // DoubleCheck calls provideActivity only on the first activity() call and returns that same
    // Activity afterwards. A null from the module throws at that point.
    this.provideActivityProvider = DoubleCheck.provider(
        () -> Preconditions.checkNotNullFromProvides(activityModuleParam.provideActivity()));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Context context() {
    // Delegates to the parent component each time, and a null from it throws here.
    return Preconditions.checkNotNullFromComponent(appComponent.context());
  }

  @Override
  public LifecycleProvider<?> lifecycleProvider() {
    // Not cached: each call asks the module again.
    return LifecycleProviderModule_ProvideLifecycleProviderFactory.provideLifecycleProvider(lifecycleProviderModule);
  }

  @Override
  public Activity activity() {
    return provideActivityProvider.get();
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private LifecycleProviderModule lifecycleProviderModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder activityModule(ActivityModule activityModule) {
      // Setters throw on null at once, so build() sees only values that were never set, never
      // explicit nulls.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder lifecycleProviderModule(LifecycleProviderModule lifecycleProviderModule) {
      this.lifecycleProviderModule = Preconditions.checkNotNull(lifecycleProviderModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ActivityComponent build() {
      // Each check throws IllegalStateException naming the module if its setter was never called.
      Preconditions.checkBuilderRequirement(activityModule, ActivityModule.class);
      Preconditions.checkBuilderRequirement(lifecycleProviderModule, LifecycleProviderModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerActivityComponent(activityModule, lifecycleProviderModule, appComponent);
    }
  }
}
