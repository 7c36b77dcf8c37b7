/*
 * Pairs a required profileId with a required, mutable integer index.
 */
package com.dalbero.brush.app.data.protocol

data class ProfileOrder(
    var profileId: String,
    var index: Int
)
