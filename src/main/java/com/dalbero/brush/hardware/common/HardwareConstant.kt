/*
 * Holds shared constants for the hardware features: intent extra keys, activity request and result
 * codes, command framing values, byte indexes, protocol and company ids, and BLE UUID strings.
 * Request codes run from 0 to 4 and result codes from 100 to 105, so the two ranges never overlap.
 */
package com.dalbero.brush.hardware.common

object HardwareConstant {
    // Setup Wizard
    const val DEVICE_PRO = "PRO"
    // Common
    const val INTENT_IS_ALLOW_UNLINK = "isAllowUnlink"
    const val INTENT_IS_ALLOW_DELETE = "isAllowDelete"
    const val INTENT_IS_FROM_SETTINGS = "from_settings"

    const val INTENT_PROVIDER_DATA = "provider"
    const val INTENT_SETUP_STATUS = "setup_status"
    const val INTENT_HUB = "hub"

    // Tags
    const val INTENT_PROFILE = "profile"
    const val INTENT_SENSOR = "sensor"
    const val INTENT_QR_CODE_SKU = "qr_code_sku"
    // Setup Hub
    const val INTENT_WIFI_NAME = "wifi_name"
    const val INTENT_WIFI_PASSWORD = "wifi_password"
    // Setup Hub Request Code
    const val INTENT_REQUEST_SET_UP_HUB = 0
    // Setup Tag Request Code
    const val INTENT_REQUEST_SET_UP_TAG = 1
    // Manage tracker code
    const val INTENT_REQUEST_MANAGE_TRACKER = 2
    // Edit Profile
    const val INTENT_REQUEST_EDIT_PROFILE = 3

    // Search Doctor
    const val INTENT_REQUEST_SEARCH_DOCTOR = 4

    // Setup Hub Result Code
    const val INTENT_RESULT_SETUP_SUCCESS = 100
    const val INTENT_RESULT_SETUP_FAIL = 101
    const val INTENT_RESULT_TRACKER_STYLE_CHANGED = 102
    const val INTENT_RESULT_SEARCH_DOCTOR_SUCCESS = 103
    const val INTENT_RESULT_TRACK_OWNER_CHANGED = 104
    const val INTENT_RESULT_TRACK_OWNER_ADDED = 105
    /**
     * CMD_PREFIX is the hex text of CMD_ID followed by CMD_RESERVE_BYTE: F3 then 00 gives "F300".
     */
    const val CMD_ID:Int = 0xF3
    const val CMD_PREFIX:String = "F300"
    const val CMD_RESERVE_BYTE = 0x00

    /**
     * Protocol ids are two-character hex strings, with two tag versions and one hub.
     */
    const val PROTOCOL_ID_TAG_V0:String = "00"
    const val PROTOCOL_ID_TAG_V1:String = "01"
    const val PROTOCOL_ID_HUB:String = "10"
    const val PROTOCOL_ID_INDEX = 9

    /**
     * The company id is written as four hex characters, which is two bytes.
     */
    const val COMPANY_ID = "BF00"

    const val HARDWARE_VERSION_TRACKER = 3
    const val HARDWARE_VERSION_TRACKER_PRO = 4


    const val COMPANY_ID_HIGH_BYTE_INDEX = 5
    const val COMPANY_ID_LOW_BYTE_INDEX = 6
    const val HARDWARE_VERSION_INDEX = 23

    /**
     * The service, write and read UUIDs differ only in the last two digits of the first group: 00,
     * 01 and 02.
     */
    const val BLE_UUID_SERVICE = "B0F50200-C788-5791-8533-0D22318D5C56"
    const val BLE_UUID_READ_CHARACTERISTIC = "B0F50202-C788-5791-8533-0D22318D5C56"
    const val BLE_UUID_WRITE_CHARACTERISTIC = "B0F50201-C788-5791-8533-0D22318D5C56"
    /**
     * This is the Bluetooth-standard Client Characteristic Configuration descriptor UUID.
     */
    const val BLE_UUID_NOTIFY_CHAR = "00002902-0000-1000-8000-00805f9b34fb"

}
