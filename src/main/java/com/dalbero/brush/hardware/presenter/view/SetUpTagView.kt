/*
 * Callbacks for tag setup that deliver a scanned tag as a FoundDevice, a ScanBleExceptionType when
 * scanning fails, and a registration success flag.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.hardware.data.protocol.FoundDevice
import com.dalbero.brush.hardware.exception.ScanBleExceptionType

interface SetUpTagView : BaseView {

    fun onScanTagResult(tag: FoundDevice)

    fun onScanTagError(scanBleExceptionType: ScanBleExceptionType)

    fun onRegisterTagResult(result: Boolean)
}
