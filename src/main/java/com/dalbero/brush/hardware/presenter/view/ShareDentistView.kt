/*
 * Single callback reporting whether sharing with a dentist succeeded.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView

interface ShareDentistView : BaseView {

    fun onShareDentistResult(result: Boolean)
}
