/*
 * Dagger members injector for TrackerDetailActivity. It wraps a TrackerDetailPresenter provider,
 * and on injection hands the provided presenter and the activity to
 * BaseMvpActivity_MembersInjector.injectMPresenter. The static create method is equivalent to the
 * constructor.
 */
package com.dalbero.brush.hardware.ui.activity;

import com.dalbero.brush.base.ui.activity.BaseMvpActivity_MembersInjector;
import com.dalbero.brush.hardware.presenter.TrackerDetailPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrackerDetailActivity_MembersInjector implements MembersInjector<TrackerDetailActivity> {
  private final Provider<TrackerDetailPresenter> mPresenterProvider;

  public TrackerDetailActivity_MembersInjector(
      Provider<TrackerDetailPresenter> mPresenterProvider) {
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<TrackerDetailActivity> create(
      Provider<TrackerDetailPresenter> mPresenterProvider) {
    return new TrackerDetailActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(TrackerDetailActivity instance) {
    BaseMvpActivity_MembersInjector.injectMPresenter(instance, mPresenterProvider.get());
  }
}
