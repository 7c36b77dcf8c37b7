/*
 * Only providerid is required; name, streetaddress, phone and city are var, so they can be changed
 * after construction.
 */
package com.dalbero.brush.base.data.protocol

data class RemoteProviderUser(
        val providerid: String,
        val userId: String? = null,
        val createdtime: String? = null,
        val lastupdatedtime: String? = null,
        var name: String? = null,
        var streetaddress: String? = null,
        var phone: String? = null,
        var city: String? = null
)
