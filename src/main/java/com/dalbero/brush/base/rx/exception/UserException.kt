package com.dalbero.brush.base.rx.exception

/**
 * The signed-in user's stored data is missing or unusable.
 */
class UserException(message: String) : Throwable(message)
