package com.dalbero.brush.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceUtils {

    private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

    /**
     * Upper-case hex, two digits a byte: [0xF3, 0x00] gives "F300".
     */
    fun bytesToHex(bytes: ByteArray): String {
        val chars = CharArray(bytes.size * 2)
        bytes.forEachIndexed { i, b ->
            chars[i * 2] = HEX_DIGITS[(b.toInt() shr 4) and 0x0F]
            chars[i * 2 + 1] = HEX_DIGITS[b.toInt() and 0x0F]
        }
        return String(chars)
    }

    /**
     * "0BB8" gives [0x0B, 0xB8]; the text must have an even length.
     */
    fun hexStringToBytes(hex: String): ByteArray =
        ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    /**
     * "1A" gives 26.
     */
    fun hexToDecimal(hex: String): Long = hex.toLong(16)

    /**
     * The device's ANDROID_ID, stable for this app on this device.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
