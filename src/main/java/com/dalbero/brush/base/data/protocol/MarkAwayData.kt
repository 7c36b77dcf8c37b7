package com.dalbero.brush.base.data.protocol

/**
 * A profile in the mark-away list, checked when the away days apply to it too.
 */
data class MarkAwayData(val profileData: ProfileData, var isCheck: Boolean = false)
