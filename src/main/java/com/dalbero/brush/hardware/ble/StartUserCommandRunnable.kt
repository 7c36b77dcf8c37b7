/*
 * A runnable that passes its stored bytes to the BleService's startUserCommand when it runs.
 */
package com.dalbero.brush.hardware.ble

internal class StartUserCommandRunnable(private val bytes: ByteArray, private val callback: BleService.TpdBleGattCallback) : Runnable {
    override fun run() {
        callback.getBleService().startUserCommand(bytes)
    }
}
