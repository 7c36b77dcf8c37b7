/*
 * Alert states for a missing hub, sensor or profile, plus NONE.
 */
package com.dalbero.brush.app.data.protocol

enum class AlertNotification {
    NO_HUB, NO_SENSOR, NO_PROFILE,
    SENSOR_NO_PROFILE, PROFILE_NO_SENSOR, NONE;
}
