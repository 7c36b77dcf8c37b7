package com.dalbero.brush.base.data.protocol

data class RemoteProfile(
    val profileid: String? = null,
    var avatarid: String? = null,
    val userid: String,
    val createdtime: String? = null,
    val lastupdatedtime: String? = null,
    val lastactivitytime: String? = null,
    var notification: Boolean? = null,
    var perconsumptionnotification: Boolean? = null,
    var idlenotification: Boolean? = null,
    var emailnotification: Boolean? = null,
    var amhr: Int? = null,
    var pmhr: Int? = null,
    var toothbrushtype: String? = null,
    var firstname: String? = null,
    var lastname: String? = null,
    var age: Int? = null,
    var birthday: Int? = null,
    var birthmonth: Int? = null,
    var birthyear: Int? = null,
    var sex: String? = null,
    var lefthand: Boolean? = null,
    var info: String? = null,
    var numofweekprofileavg: Int? = null,
    var timezone: String? = null,
    var buzzertimer: Int? = null
)
