/*
 * Models one message record as an immutable data class whose equality, hashing, copy and toString
 * cover all seventeen constructor properties.
 */
package com.dalbero.brush.base.data.protocol

/**
 * Only messageid is non-null and no property has a default, so every argument must be passed, with
 * null allowed for the rest.
 */
data class RemoteMessage(val messageid: String,
                         val replymessageid: String?,
                         val fromid: String?,
                         val receipientid: String?,
                         val subreceipientid: String?,
                         val type: String?,
                         val fromname: String?,
                         val fromavatar: String?,
                         val receipientname: String?,
                         val subreceipientname: String?,
                         val customerid: String?,
                         val title: String?,
                         val body: String?,
                         val createdtime: String?,
                         val lastupdatedtime: String?,
                         val subtype: Int?,
                         val extra: String?)
