/*
 * Callbacks TrackerDetailPresenter uses for its results: success flags for removal, restyling,
 * unlinking, profile edits and temperature offset changes, plus the ProfileData returned when a
 * profile is added.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.data.protocol.ProfileData
import com.dalbero.brush.base.presenter.view.BaseView

interface TrackerDetailView : BaseView {

    fun onRemoveDeviceResult(result: Boolean)

    fun onChangeStyleResult(result: Boolean)

    fun onEditProfileResult(result: Boolean)

    fun onAddProfileResult(result: ProfileData)

    fun onUnlinkResult(result: Boolean)

    fun onChangeTagTempOffsetResult(result: Boolean)
}
