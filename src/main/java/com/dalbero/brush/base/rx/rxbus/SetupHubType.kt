package com.dalbero.brush.base.rx.rxbus

/**
 * Steps of the hub setup over BLE, as the BLE side reports them.
 */
enum class SetupHubType {
    SETUP_HUB_SUCCESS,
    SETUP_HUB_FAIL,
    SETUP_HUB_CONNECTED,
    SETUP_HUB_DISCONNECTED
}
