/*
 * Dagger members injector for ManageProfileActivity. It holds a provider of AddProfilePresenter,
 * and injectMembers gets a presenter from it and gives it, with the activity, to
 * BaseMvpActivity_MembersInjector.injectMPresenter.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.AddProfilePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManageProfileActivity_MembersInjector implements MembersInjector<ManageProfileActivity> {
  private final Provider<AddProfilePresenter> mPresenterProvider;

  public ManageProfileActivity_MembersInjector(Provider<AddProfilePresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ManageProfileActivity> create(
      Provider<AddProfilePresenter> mPresenterProvider) {
    return new ManageProfileActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ManageProfileActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
