/*
 * Dagger members injector for SetUpHubActivity. It holds a SetUpHubPresenter provider, and
 * injectMembers gets a presenter from it and passes it with the activity to
 * BaseMvpActivity_MembersInjector.injectMPresenter.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.SetUpHubPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetUpHubActivity_MembersInjector implements MembersInjector<SetUpHubActivity> {
  private final Provider<SetUpHubPresenter> mPresenterProvider;

  public SetUpHubActivity_MembersInjector(Provider<SetUpHubPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SetUpHubActivity> create(
      Provider<SetUpHubPresenter> mPresenterProvider) {
    return new SetUpHubActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(SetUpHubActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
