/*
 * Lists four BLE service requests: connect, disconnect, F2 command and reset.
 */
package com.dalbero.brush.hardware.ble

enum class BleServiceRequestType {
    CONNECT,
    DISCONNECT,
    F2_COMMAND,
    RESET
}
