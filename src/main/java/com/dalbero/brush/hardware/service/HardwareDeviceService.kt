/*
 * Declares device operations: two scans that stream found devices, a hub setup that takes Wi-Fi
 * credentials, and a disconnect.
 */
package com.dalbero.brush.hardware.service

import com.dalbero.brush.hardware.data.protocol.FoundDevice

import io.reactivex.Observable

interface HardwareDeviceService {
    fun scanTag(): Observable<FoundDevice>

    fun scanHub(): Observable<FoundDevice>

    fun setUpHub(wifiSSID: String, wifiPassword: String): Observable<String>

    fun disconnect()
}
