/*
 * Carries user identity, address and dentist contact fields as mutable nullable properties, each
 * defaulting to null so partially filled records can be built.
 */
package com.dalbero.brush.base.data.protocol

data class RemoteInviteUser(var userid: String? = null,
                            var username: String? = null,
                            var useraddress1: String? = null,
                            var usercity: String? = null,
                            var dentistname:String? = null,
                            var dentistemail:String? = null,
                            var dentistphone:String? = null)
