/*
 * Pairs a profile id with a timestamp string; both are read-only.
 */
package com.dalbero.brush.base.data.protocol

data class BrushActivityExtra(
    val profileid : String,
    val timestamp : String
)
