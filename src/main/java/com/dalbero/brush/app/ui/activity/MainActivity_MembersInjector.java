/*
 * Dagger members injector for MainActivity. It holds a GetRecordPresenter provider, and
 * injectMembers fetches a presenter from it and passes it to the shared base MVP activity injector
 * together with the activity.
 */
package com.dalbero.brush.app.ui.activity;

import com.dalbero.brush.app.presenter.GetRecordPresenter;
import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<GetRecordPresenter> mPresenterProvider;

  public MainActivity_MembersInjector(Provider<GetRecordPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<GetRecordPresenter> mPresenterProvider) {
    return new MainActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
