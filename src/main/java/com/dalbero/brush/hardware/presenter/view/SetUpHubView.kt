/*
 * Callbacks for hub setup that deliver a scanned hub's MAC address, a ScanBleExceptionType when
 * scanning fails, and a registration success flag.
 */
package com.dalbero.brush.hardware.presenter.view

import com.dalbero.brush.base.presenter.view.BaseView
import com.dalbero.brush.hardware.exception.ScanBleExceptionType

interface SetUpHubView : BaseView {

    fun onScanHubResult(macAddress : String)

    fun onScanHubError(scanBleExceptionType: ScanBleExceptionType)

    fun onRegisterHubResult(result: Boolean)
}
