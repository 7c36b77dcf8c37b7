/*
 * Dagger members injector for HomeActivity. It keeps a provider of HomePresenter, and each
 * injectMembers call gets a presenter from that provider and passes it, with the activity, to the
 * base MVP activity's injector.
 */
package com.dalbero.brush.app.ui.activity;

import com.dalbero.brush.app.presenter.HomePresenter;
import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<HomePresenter> mPresenterProvider;

  public HomeActivity_MembersInjector(Provider<HomePresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<HomePresenter> mPresenterProvider) {
    return new HomeActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
