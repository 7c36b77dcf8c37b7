/*
 * Lists two BLE request data kinds: a type and a parameter.
 */
package com.dalbero.brush.hardware.ble

enum class BleRequestDataType {
    BLE_REQUEST_TYPE,
    BLE_REQUEST_PARAMETER,
}
