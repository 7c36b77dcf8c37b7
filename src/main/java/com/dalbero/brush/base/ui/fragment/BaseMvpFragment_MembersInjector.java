/*
 * Sets the mPresenter field of a BaseMvpFragment from a Dagger provider of presenter type T. Each
 * injectMembers call takes a new get() from the provider, so the fragment gets whatever instance
 * that provider's scope yields.
 */
package com.dalbero.brush.base.ui.fragment;

import com.dalbero.brush.base.presenter.BasePresenter;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BaseMvpFragment_MembersInjector<T extends BasePresenter<?>> implements MembersInjector<BaseMvpFragment<T>> {
  private final Provider<T> mPresenterProvider;

  public BaseMvpFragment_MembersInjector(Provider<T> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static <T extends BasePresenter<?>> MembersInjector<BaseMvpFragment<T>> create(
      Provider<T> mPresenterProvider) {
    return new BaseMvpFragment_MembersInjector<>(mPresenterProvider);
  }

  @Override
  public void injectMembers(BaseMvpFragment<T> instance) {
    injectMPresenter(instance, mPresenterProvider.get());
  }

  @InjectedFieldSignature("com.dalbero.brush.base.ui.fragment.BaseMvpFragment.mPresenter")
  public static <T extends BasePresenter<?>> void injectMPresenter(BaseMvpFragment<T> instance,
      T mPresenter) {
    // This is a direct field write, so mPresenter must stay non-private in BaseMvpFragment.
    instance.mPresenter = mPresenter;
  }
}
