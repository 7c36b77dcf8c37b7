/*
 * Dagger members injector for SetUpTagActivity. It keeps a SetUpTagPresenter provider, and each
 * injection obtains a presenter from it and delegates to the base MVP activity injector together
 * with the target activity.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.SetUpTagPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetUpTagActivity_MembersInjector implements MembersInjector<SetUpTagActivity> {
  private final Provider<SetUpTagPresenter> mPresenterProvider;

  public SetUpTagActivity_MembersInjector(Provider<SetUpTagPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<SetUpTagActivity> create(
      Provider<SetUpTagPresenter> mPresenterProvider) {
    return new SetUpTagActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(SetUpTagActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
