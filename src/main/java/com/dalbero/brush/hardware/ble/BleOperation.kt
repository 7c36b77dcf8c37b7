package com.dalbero.brush.hardware.ble

/**
 * Handler messages use these ordinals as their codes, so reordering entries changes which step a
 * queued message runs.
 */
enum class BleOperation {
    CONNECT,                        // Start GATT connect
    DISCOVER_SERVICE,               // Start GATT discover service
    DISCONNECT,                     // Start GATT disconnect
    GET_CHARACTERISTIC_SERVICE,     // Get specify service
    READ_CHARACTERISTIC_FOR_ENCRYPTION,                // Get encrypt characteristic.
    GET_CHARACTERISTIC_DESCRIPTOR,  // Get characteristic & its descriptor
    WRITE_CHARACTER,                // Write value
    CLOSE_GATT,
    RESET,

}
