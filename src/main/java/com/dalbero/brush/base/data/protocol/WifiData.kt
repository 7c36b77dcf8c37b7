package com.dalbero.brush.base.data.protocol

/**
 * Hub设备连接的WiFi数据
 */
data class WifiData(
    var wifiSSID: String = "",
    var level: Int = 0,
    var password: String = "",
    var realLevel: Int = 0)
