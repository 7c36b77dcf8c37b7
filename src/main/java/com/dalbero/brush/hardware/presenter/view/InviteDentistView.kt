/*
 * Single callback reporting whether a dentist invitation succeeded.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView

interface InviteDentistView : BaseView {

    fun onInviteDentistResult(isSuccess: Boolean)
}
