/*
 * Dagger members injector for ManageDentistActivity. It wraps a ManageDentistPresenter provider,
 * and on injection hands the provided presenter and the activity to the base MVP activity
 * injector. The static create method builds the same object as the constructor.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.ManageDentistPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManageDentistActivity_MembersInjector implements MembersInjector<ManageDentistActivity> {
  private final Provider<ManageDentistPresenter> mPresenterProvider;

  public ManageDentistActivity_MembersInjector(
      Provider<ManageDentistPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ManageDentistActivity> create(
      Provider<ManageDentistPresenter> mPresenterProvider) {
    return new ManageDentistActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(ManageDentistActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
