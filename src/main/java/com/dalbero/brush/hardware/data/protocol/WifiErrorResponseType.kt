package com.dalbero.brush.hardware.data.protocol

/**
 * Why the hub failed to join the Wi-Fi, the byte after WIFI_ERROR in its setup answer. NONE for answers that
 * are not a Wi-Fi error.
 */
enum class WifiErrorResponseType (var responseCode: Int) {
    NONE(0x00),

    AUTH_FAIL(0x01),
    HANDSHAKE_TIMEOUT(0x02),
    NO_AP_FOUND(0x03),
    CONNECTION_FAIL(0x04),

    UNKNOWN(0xFF)
}
