/*
 * Dagger members injector for AddNameActivity. It keeps a ShareDentistPresenter provider, and
 * injectMembers obtains a presenter from it and delegates to the base MVP activity injector with
 * the activity and that presenter.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.ShareDentistPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddNameActivity_MembersInjector implements MembersInjector<AddNameActivity> {
  private final Provider<ShareDentistPresenter> mPresenterProvider;

  public AddNameActivity_MembersInjector(Provider<ShareDentistPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<AddNameActivity> create(
      Provider<ShareDentistPresenter> mPresenterProvider) {
    return new AddNameActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(AddNameActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
