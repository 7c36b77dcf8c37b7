package com.dalbero.brush.base.rx.exception

/**
 * The server answered without data.
 */
class DataNullException : Throwable()
