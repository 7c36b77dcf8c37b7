/*
 * Fills the lifecycleProvider and context fields of a BasePresenter from two Dagger providers.
 * injectMembers asks each provider for a value on every call, so whether presenters share these
 * objects depends on the providers' scopes. The static inject methods let callers set one field at
 * a time.
 */
package com.dalbero.brush.base.presenter;

import android.content.Context;

import com.dalbero.brush.base.presenter.view.BaseView;
import com.trello.rxlifecycle3.LifecycleProvider;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BasePresenter_MembersInjector<T extends BaseView> implements MembersInjector<BasePresenter<T>> {
  private final Provider<LifecycleProvider<?>> lifecycleProvider;

  private final Provider<Context> contextProvider;

  public BasePresenter_MembersInjector(Provider<LifecycleProvider<?>> lifecycleProvider,
      Provider<Context> contextProvider) {
    this.lifecycleProvider = lifecycleProvider;
    this.contextProvider = contextProvider;
  }

  public static <T extends BaseView> MembersInjector<BasePresenter<T>> create(
      Provider<LifecycleProvider<?>> lifecycleProvider, Provider<Context> contextProvider) {
    return new BasePresenter_MembersInjector<>(lifecycleProvider, contextProvider);
  }

  @Override
  public void injectMembers(BasePresenter<T> instance) {
    injectLifecycleProvider(instance, lifecycleProvider.get());
    injectContext(instance, contextProvider.get());
  }

  @InjectedFieldSignature("com.dalbero.brush.base.presenter.BasePresenter.lifecycleProvider")
  public static <T extends BaseView> void injectLifecycleProvider(BasePresenter<T> instance,
      LifecycleProvider<?> lifecycleProvider) {
    // This writes the field directly, so BasePresenter.lifecycleProvider must not be private for
    // this class in the same package to compile; the same holds for context below.
    instance.lifecycleProvider = lifecycleProvider;
  }

  @InjectedFieldSignature("com.dalbero.brush.base.presenter.BasePresenter.context")
  public static <T extends BaseView> void injectContext(BasePresenter<T> instance, Context context) {
    instance.context = context;
  }
}
