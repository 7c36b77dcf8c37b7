/*
 * Immutable pair of a setup result type and a Wifi error type, both required.
 */
package com.dalbero.brush.hardware.data.protocol

data class SetupHubResponse(
    val responseType: SetupHubResponseType,
    val wifiErrorResponseType: WifiErrorResponseType
)
