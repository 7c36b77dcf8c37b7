/*
 * Carries userid and mobileid as non-null strings; the other three fields may be null.
 */
package com.dalbero.brush.app.data.protocol

data class PostPushTokenReq(
  var userid: String = "",
  var mobileid : String = "",
  var notificationtokenid: String? = null,
  var platform: String? = null ,
  var appversion: String? = null ,
)
