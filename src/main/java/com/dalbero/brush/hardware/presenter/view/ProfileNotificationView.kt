/*
 * Single callback reporting whether a profile edit succeeded.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView

interface ProfileNotificationView : BaseView {

    fun onEditProfileResult(result : Boolean)
}
