/*
 * A callable singleton that logs and posts SETUP_HUB_CONNECTED on the shared RxBus, telling
 * subscribers that packets can now be sent.
 */
package com.dalbero.brush.hardware.ble

import com.dalbero.brush.base.rx.rxbus.RxBus
import com.dalbero.brush.base.rx.rxbus.SetupHubType
import timber.log.Timber

internal object OnDescriptorWriteAction : () -> Unit {
    override fun invoke() {
        Timber.d("handleSuccess, now we can start sending package.")
        RxBus.instance.postRxEvent(SetupHubType.SETUP_HUB_CONNECTED)
    }
}
