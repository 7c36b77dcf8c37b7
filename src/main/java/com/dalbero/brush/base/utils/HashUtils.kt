/*
 * Computes the SHA-256 digest of the string's UTF-8 bytes and returns it as the text from
 * DeviceUtils.bytesToHex.
 */
package com.dalbero.brush.base.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import timber.log.Timber

object HashUtils {

    @Throws(NoSuchAlgorithmException::class)
    fun getHash(data: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        val hash = DeviceUtils.bytesToHex(digest.digest(data.toByteArray()))

        Timber.d("getHash: data: $data")
        Timber.d("getHash: hash: $hash")

        return hash
    }

}
