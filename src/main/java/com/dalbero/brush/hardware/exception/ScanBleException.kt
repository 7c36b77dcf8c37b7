/*
 * Throwable carrying a ScanBleExceptionType so handlers can branch on cause.
 */
package com.dalbero.brush.hardware.exception

class ScanBleException(val statusCode: ScanBleExceptionType) : Throwable()
