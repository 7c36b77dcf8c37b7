/*
 * Generic reply envelope: status, message and a covariant data payload.
 */
package com.dalbero.brush.base.data.protocol

data class BaseResponse<out T>(val status: Int, val message: String, val data: T)
