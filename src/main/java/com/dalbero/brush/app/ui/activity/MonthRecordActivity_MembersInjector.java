/*
 * Dagger members injector for MonthRecordActivity. It wraps a MonthRecordPresenter provider, and
 * each injection takes a presenter from it and hands it to the base MVP activity injector along
 * with the target activity.
 */
package com.dalbero.brush.app.ui.activity;

import com.dalbero.brush.app.presenter.MonthRecordPresenter;
import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MonthRecordActivity_MembersInjector implements MembersInjector<MonthRecordActivity> {
  private final Provider<MonthRecordPresenter> mPresenterProvider;

  public MonthRecordActivity_MembersInjector(Provider<MonthRecordPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<MonthRecordActivity> create(
      Provider<MonthRecordPresenter> mPresenterProvider) {
    return new MonthRecordActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(MonthRecordActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
