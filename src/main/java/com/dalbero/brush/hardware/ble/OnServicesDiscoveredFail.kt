/*
 * When invoked, it logs the failure and sends DISCONNECT to the BleService handler, using the enum
 * ordinal as the message code.
 */
package com.dalbero.brush.hardware.ble

import timber.log.Timber

internal class OnServicesDiscoveredFail(private val callback: BleService.TpdBleGattCallback) : () -> Unit {
    override fun invoke() {
        Timber.e("Ble handle service discovery Fail")
        callback.getBleService().mBleHandler.sendEmptyMessage(BleOperation.DISCONNECT.ordinal)
    }
}
