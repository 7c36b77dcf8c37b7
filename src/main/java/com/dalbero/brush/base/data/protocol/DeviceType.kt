/*
 * Enumerates two device kinds, HUB and SENSOR, with no extra data.
 */
package com.dalbero.brush.base.data.protocol

enum class DeviceType {
    HUB,
    SENSOR
}
