/*
 * Dagger members injector for ProfileNotificationActivity. It stores a provider of
 * ProfileNotificationPresenter, and on each injection asks it for a presenter and hands that
 * presenter and the activity to the base MVP activity injector, which does the actual assignment.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.ProfileNotificationPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileNotificationActivity_MembersInjector implements MembersInjector<ProfileNotificationActivity> {
  private final Provider<ProfileNotificationPresenter> mPresenterProvider;

  public ProfileNotificationActivity_MembersInjector(
      Provider<ProfileNotificationPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ProfileNotificationActivity> create(
      Provider<ProfileNotificationPresenter> mPresenterProvider) {
    return new ProfileNotificationActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ProfileNotificationActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
