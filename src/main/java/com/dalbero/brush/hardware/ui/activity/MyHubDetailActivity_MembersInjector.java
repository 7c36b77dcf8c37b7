/*
 * Dagger members injector for MyHubDetailActivity. It keeps a RemoveDevicePresenter provider, and
 * each injection obtains a presenter from it and delegates to the base MVP activity injector with
 * that presenter and the activity.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.RemoveDevicePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyHubDetailActivity_MembersInjector implements MembersInjector<MyHubDetailActivity> {
  private final Provider<RemoveDevicePresenter> mPresenterProvider;

  public MyHubDetailActivity_MembersInjector(Provider<RemoveDevicePresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<MyHubDetailActivity> create(
      Provider<RemoveDevicePresenter> mPresenterProvider) {
    return new MyHubDetailActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(MyHubDetailActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
