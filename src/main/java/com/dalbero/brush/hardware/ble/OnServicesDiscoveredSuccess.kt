/*
 * When invoked, it logs and schedules GET_CHARACTERISTIC_SERVICE on the BleService handler 100 ms
 * later, with the enum ordinal as the message code.
 */
package com.dalbero.brush.hardware.ble

import timber.log.Timber

internal class OnServicesDiscoveredSuccess(private val callback: BleService.TpdBleGattCallback) : () -> Unit {
    override fun invoke() {
        Timber.e("Ble handle service discovery Success")
        callback.getBleService().mBleHandler.sendEmptyMessageDelayed(BleOperation.GET_CHARACTERISTIC_SERVICE.ordinal, 100)

    }
}
