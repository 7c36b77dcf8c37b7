/*
 * Dagger members injector for ProfileDetailActivity. It holds a ProfileDetailPresenter provider,
 * and injectMembers fetches a presenter and passes it, together with the activity, to
 * BaseMvpActivity_MembersInjector.injectMPresenter. create is a static factory equivalent to
 * calling the constructor.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.ProfileDetailPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileDetailActivity_MembersInjector implements MembersInjector<ProfileDetailActivity> {
  private final Provider<ProfileDetailPresenter> mPresenterProvider;

  public ProfileDetailActivity_MembersInjector(
      Provider<ProfileDetailPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ProfileDetailActivity> create(
      Provider<ProfileDetailPresenter> mPresenterProvider) {
    return new ProfileDetailActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ProfileDetailActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
