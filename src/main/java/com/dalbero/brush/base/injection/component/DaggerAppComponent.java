/*
 * Component for the app scope. The Builder must be given an AppModule, and context() returns
 * whatever that module's provideContext gives, throwing if it is null.
 */
package com.dalbero.brush.base.injection.component;

import android.content.Context;

import com.dalbero.brush.base.injection.module.AppModule;

import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  private final AppModule appModule;

  private DaggerAppComponent(AppModule appModuleParam) {
    this.appModule = appModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Context context() {
    // Not cached here; the module returns the same application object on each call.
    return Preconditions.checkNotNullFromProvides(appModule.provideContext());
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
