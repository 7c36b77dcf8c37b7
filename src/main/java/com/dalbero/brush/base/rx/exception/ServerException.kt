package com.dalbero.brush.base.rx.exception

/**
 * An HTTP reply that is not 2xx, with its code and its error body (null when there is none).
 */
class ServerException(val errorCode: Int, val errorMessage: String?) : Throwable()
