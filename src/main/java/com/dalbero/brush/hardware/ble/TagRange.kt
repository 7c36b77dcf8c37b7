/*
 * Four contiguous bands in meters, from 0–3 up to 7 and beyond.
 */
package com.dalbero.brush.hardware.ble

enum class TagRange {
    RANGE_METER_0_TO_3,
    RANGE_METER_3_TO_5,
    RANGE_METER_5_TO_7,
    RANGE_METER_7_TO_INFINITY
}
