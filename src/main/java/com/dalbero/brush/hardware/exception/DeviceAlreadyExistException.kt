/*
 * Message-less Throwable whose type alone signals the error condition.
 */
package com.dalbero.brush.hardware.exception

class DeviceAlreadyExistException : Throwable()
