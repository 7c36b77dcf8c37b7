package com.dalbero.brush.base.data.protocol

/**
 * A month's away days as the server keeps them: data has one '0' or '1' a day, '1' for away.
 */
data class MarkAwayMonthData(val year: Int, val month: Int, val data: String)
