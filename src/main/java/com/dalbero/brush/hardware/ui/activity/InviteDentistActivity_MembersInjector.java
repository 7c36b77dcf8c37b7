/*
 * Dagger members injector for InviteDentistActivity. It stores an InviteDentistPresenter provider,
 * and each injection gets a presenter from it and passes it, together with the activity, to
 * BaseMvpActivity_MembersInjector.injectMPresenter.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.InviteDentistPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InviteDentistActivity_MembersInjector implements MembersInjector<InviteDentistActivity> {
  private final Provider<InviteDentistPresenter> mPresenterProvider;

  public InviteDentistActivity_MembersInjector(Provider<InviteDentistPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<InviteDentistActivity> create(
      Provider<InviteDentistPresenter> mPresenterProvider) {
    return new InviteDentistActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(InviteDentistActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
