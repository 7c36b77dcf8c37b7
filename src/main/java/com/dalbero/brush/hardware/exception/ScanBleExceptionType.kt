/*
 * Four failure codes held in ScanBleException.statusCode for handlers to switch on.
 */
package com.dalbero.brush.hardware.exception

enum class ScanBleExceptionType {

    BLUETOOTH_NOT_AVAILABLE, LOCATION_PERMISSION_NOT_GRANTED, BLUETOOTH_NOT_ENABLED, LOCATION_SERVICES_NOT_ENABLED
}
