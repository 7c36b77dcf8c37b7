package com.dalbero.brush.hardware.service.mapper

import com.dalbero.brush.base.data.protocol.DeviceType
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.hardware.ble.TagRange
import com.dalbero.brush.hardware.common.HardwareConstant
import com.dalbero.brush.hardware.data.protocol.FoundDevice
import com.dalbero.brush.hardware.data.protocol.SetupHubResponse
import com.dalbero.brush.hardware.data.protocol.SetupHubResponseType
import com.dalbero.brush.hardware.data.protocol.WifiErrorResponseType
import com.dalbero.brush.hardware.exception.ScanBleExceptionType
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.scan.ScanResult
import kotlin.math.pow

/**
 * The BLE side of the devices: what their advertising says, and the hub setup request and its answer.
 *
 * Advertising record: company id "BF00" at bytes 5 (high) and 6 (low), protocol id at byte 9 ("00"/"01" tag,
 * "10" hub), hardware version at byte 23 (4 = tracker PRO).
 *
 * Hub setup request: F3 00, then SSID, password and user id, each as one length byte and its UTF-8 bytes.
 * Hub answer: F3 00, the SetupHubResponseType code, the WifiErrorResponseType code (only read for WIFI_ERROR).
 */
object DeviceMapper {

    /**
     * Received signal strength at one metre, and the path-loss exponent of free space, for getTagRange.
     */
    private const val RSSI_AT_ONE_METER = -59
    private const val PATH_LOSS_EXPONENT = 2.0

    fun isDalberoTag(scanRecord: ByteArray): Boolean =
        getProtocolId(scanRecord).let {
            it == HardwareConstant.PROTOCOL_ID_TAG_V0 || it == HardwareConstant.PROTOCOL_ID_TAG_V1
        }

    fun isDalberoHub(scanRecord: ByteArray): Boolean = getProtocolId(scanRecord) == HardwareConstant.PROTOCOL_ID_HUB

    /**
     * The protocol id as 2-digit hex, or null when the record is not one of ours.
     */
    private fun getProtocolId(scanRecord: ByteArray): String? {
        if (scanRecord.size <= HardwareConstant.PROTOCOL_ID_INDEX) return null
        val companyId = DeviceUtils.bytesToHex(
            byteArrayOf(
                scanRecord[HardwareConstant.COMPANY_ID_HIGH_BYTE_INDEX],
                scanRecord[HardwareConstant.COMPANY_ID_LOW_BYTE_INDEX]
            )
        )
        if (companyId != HardwareConstant.COMPANY_ID) return null
        return DeviceUtils.bytesToHex(byteArrayOf(scanRecord[HardwareConstant.PROTOCOL_ID_INDEX]))
    }

    fun mapScanResultToFoundDevice(scanResult: ScanResult): FoundDevice {
        val bytes = scanResult.scanRecord.bytes
        val isPro = bytes.getOrNull(HardwareConstant.HARDWARE_VERSION_INDEX)?.toInt() ==
                HardwareConstant.HARDWARE_VERSION_TRACKER_PRO
        return FoundDevice(
            macAddress = scanResult.bleDevice.macAddress,
            rssi = scanResult.rssi,
            deviceType = if (isDalberoHub(bytes)) DeviceType.HUB else DeviceType.SENSOR,
            tagName = if (isPro) HardwareConstant.DEVICE_PRO else ""
        )
    }

    /**
     * "F3:3D:CA:73:F8:15" gives "F33DCA73F815", the device id the server knows.
     */
    fun convertMacAddressToDeviceId(macAddress: String): String = macAddress.replace(":", "").uppercase()

    /**
     * Scan failures that are not about Bluetooth being off or location are reported as Bluetooth not
     * available.
     */
    fun mapBleScanExceptionToError(reason: Int): ScanBleExceptionType = when (reason) {
        BleScanException.BLUETOOTH_DISABLED -> ScanBleExceptionType.BLUETOOTH_NOT_ENABLED
        BleScanException.LOCATION_PERMISSION_MISSING -> ScanBleExceptionType.LOCATION_PERMISSION_NOT_GRANTED
        BleScanException.LOCATION_SERVICES_DISABLED -> ScanBleExceptionType.LOCATION_SERVICES_NOT_ENABLED
        else -> ScanBleExceptionType.BLUETOOTH_NOT_AVAILABLE
    }

    fun prepareSetupHubRequest(wifiSSID: String, wifiPassword: String, userId: String): ByteArray {
        var request = byteArrayOf(HardwareConstant.CMD_ID.toByte(), HardwareConstant.CMD_RESERVE_BYTE.toByte())
        for (field in listOf(wifiSSID, wifiPassword, userId)) {
            val bytes = field.toByteArray(Charsets.UTF_8)
            request += bytes.size.toByte()
            request += bytes
        }
        return request
    }

    fun getSetupHubResponse(notification: ByteArray): SetupHubResponse {
        val isAnswer = notification.size >= 3 &&
                (notification[0].toInt() and 0xFF) == HardwareConstant.CMD_ID &&
                notification[1].toInt() == HardwareConstant.CMD_RESERVE_BYTE
        val responseType = SetupHubResponseType.values().find {
            isAnswer && it.responseCode == (notification[2].toInt() and 0xFF)
        } ?: SetupHubResponseType.UNKNOWN
        val wifiErrorType = if (responseType != SetupHubResponseType.WIFI_ERROR) {
            WifiErrorResponseType.NONE
        } else {
            WifiErrorResponseType.values().find {
                it.responseCode == notification.getOrNull(3)?.toInt()?.and(0xFF)
            } ?: WifiErrorResponseType.UNKNOWN
        }
        return SetupHubResponse(responseType, wifiErrorType)
    }

    /**
     * Wrong password: the access point refused the hub, or the key handshake timed out.
     */
    fun isWifiErrorDueToAuthFail(wifiErrorResponseType: WifiErrorResponseType): Boolean =
        wifiErrorResponseType == WifiErrorResponseType.AUTH_FAIL ||
                wifiErrorResponseType == WifiErrorResponseType.HANDSHAKE_TIMEOUT

    /**
     * The distance band of a tracker from the signal strength (dBm) the hub received it at, by the log-distance
     * path-loss model.
     */
    fun getTagRange(advertisingPower: Int): TagRange {
        val meters = 10.0.pow((RSSI_AT_ONE_METER - advertisingPower) / (10 * PATH_LOSS_EXPONENT))
        return when {
            meters < 3 -> TagRange.RANGE_METER_0_TO_3
            meters < 5 -> TagRange.RANGE_METER_3_TO_5
            meters < 7 -> TagRange.RANGE_METER_5_TO_7
            else -> TagRange.RANGE_METER_7_TO_INFINITY
        }
    }
}
