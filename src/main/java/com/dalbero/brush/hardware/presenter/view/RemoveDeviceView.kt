/*
 * Single callback reporting whether removing a device succeeded.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView

interface RemoveDeviceView : BaseView {

    fun onRemoveDeviceResult(result: Boolean)
}
