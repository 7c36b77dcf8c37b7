/*
 * Maps numeric setup result codes to named constants, with OK as zero and failures numbered from
 * 0x01.
 */
package com.dalbero.brush.hardware.data.protocol

enum class SetupHubResponseType (var responseCode: Int) {
    OK(0),

    CONFIGURE_TIMEOUT(0x01),

    INVALID_WIFI_SSID_LENGTH(0x02),
    INVALID_WIFI_PASSWORD_LENGTH(0x03),
    INVALID_WIFI_EMAIL_LENGTH(0x04),
    INVALID_BLE_TIMEOUT(0x05),

    WIFI_ERROR(0x06),

    /**
     * 0xFF lies outside the 0x00 to 0x06 range of the other codes.
     */
    UNKNOWN(0xFF)
}
