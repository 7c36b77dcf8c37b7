/*
 * Callbacks a presenter uses to report to this view the saved ProfileGoal, a Boolean success flag
 * for each of profile edit, image upload and timer edit, and a list of weekly activity data.
 */
package com.dalbero.brush.app.presenter.view

import com.dalbero.brush.base.data.protocol.ProfileGoal
import com.dalbero.brush.base.data.protocol.WeekActivityData
import com.dalbero.brush.base.presenter.view.BaseView

interface HomeProfileDetailView : BaseView {

  fun onSetProfileGoalResult(profileGoal: ProfileGoal)
  fun onEditProfileResult(result: Boolean)
  fun onUploadImageResult(result: Boolean)
  fun onGetProfileWeekActivityResult(weekDatas: List<WeekActivityData>)
  fun onEditProfileTimerResult(result: Boolean)
}
