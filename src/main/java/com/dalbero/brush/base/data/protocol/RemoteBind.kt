package com.dalbero.brush.base.data.protocol

/**
 * 绑定请求协议
 */
data class RemoteBind(
    var userid: String,
    var profileid: String,
    var deviceid: String
)
