/*
 * Dagger members injector for AddDentistActivity. It holds a provider of InviteDentistPresenter,
 * the same presenter type the invite-dentist injector uses, and on injection passes the provided
 * presenter, with the activity, to BaseMvpActivity_MembersInjector.injectMPresenter.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.InviteDentistPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDentistActivity_MembersInjector implements MembersInjector<AddDentistActivity> {
  private final Provider<InviteDentistPresenter> mPresenterProvider;

  public AddDentistActivity_MembersInjector(Provider<InviteDentistPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<AddDentistActivity> create(
      Provider<InviteDentistPresenter> mPresenterProvider) {
    return new AddDentistActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(AddDentistActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
