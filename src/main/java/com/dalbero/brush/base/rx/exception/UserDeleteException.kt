package com.dalbero.brush.base.rx.exception

/**
 * The user's account no longer exists.
 */
class UserDeleteException : Throwable()
