/*
 * Dagger members injector for HomeProfileActivity. It stores a HomeProfileDetailPresenter
 * provider, and on injection asks it for a presenter and gives that presenter, with the activity,
 * to BaseMvpActivity_MembersInjector.injectMPresenter. create is a static factory matching the
 * constructor.
 */
package com.dalbero.brush.app.ui.activity;

import com.dalbero.brush.app.presenter.HomeProfileDetailPresenter;
import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeProfileActivity_MembersInjector implements MembersInjector<HomeProfileActivity> {
  private final Provider<HomeProfileDetailPresenter> mPresenterProvider;

  public HomeProfileActivity_MembersInjector(
      Provider<HomeProfileDetailPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<HomeProfileActivity> create(
      Provider<HomeProfileDetailPresenter> mPresenterProvider) {
    return new HomeProfileActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(HomeProfileActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
