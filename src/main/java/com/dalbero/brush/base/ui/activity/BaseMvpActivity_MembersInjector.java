/*
 * Sets the mPresenter field of a BaseMvpActivity from a Dagger provider of presenter type T. Each
 * injectMembers call takes a new get() from the provider, so the activity gets whatever instance
 * that provider's scope yields.
 */
package com.dalbero.brush.base.ui.activity;

import com.dalbero.brush.base.presenter.BasePresenter;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BaseMvpActivity_MembersInjector<T extends BasePresenter<?>> implements MembersInjector<BaseMvpActivity<T>> {
  private final Provider<T> mPresenterProvider;

  public BaseMvpActivity_MembersInjector(Provider<T> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static <T extends BasePresenter<?>> MembersInjector<BaseMvpActivity<T>> create(
      Provider<T> mPresenterProvider) {
    return new BaseMvpActivity_MembersInjector<>(mPresenterProvider);
  }

  @Override
  public void injectMembers(BaseMvpActivity<T> instance) {
    injectMPresenter(instance, mPresenterProvider.get());
  }

  @InjectedFieldSignature("com.dalbero.brush.base.ui.activity.BaseMvpActivity.mPresenter")
  public static <T extends BasePresenter<?>> void injectMPresenter(BaseMvpActivity<T> instance,
      T mPresenter) {
    // This is a direct field write, so mPresenter must stay non-private in BaseMvpActivity.
    instance.mPresenter = mPresenter;
  }
}
