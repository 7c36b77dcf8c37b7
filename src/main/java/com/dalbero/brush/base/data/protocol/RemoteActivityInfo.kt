/*
 * Holds one record of brushing results: eight in/out and up/down/left/right values, lengths, start
 * and end, a verdict, motion measures, five scores, counters and a colour string. Every property
 * is nullable and defaults to null.
 */
package com.dalbero.brush.base.data.protocol

/**
 * Because every property defaults to null, any subset can be passed by name, and data-class
 * equality and copy() cover all properties.
 */
data class RemoteActivityInfo(
    val out_up_left: Double? = null,
    val out_up_right: Double? = null,
    val out_down_left: Double? = null,
    val out_down_right: Double? = null,
    val in_up_left: Double? = null,
    val in_up_right: Double? = null,
    val in_down_left: Double? = null,
    val in_down_right: Double? = null,
    val loglength: Int? = null,
    val brushinglength: Int? = null,
    val start: Int? = null,
    val end: Int? = null,
    val verdict: String? = null,
    val circular: Double? = null,
    val updown: Double? = null,
    val leftright: Double? = null,
    val objecttype :String?= null,
    val activescore: Double? = null,
    val consistencyscore: Double? = null,
    val movementscore: Double? = null,
    val efficiencyscore: Double? = null,
    val quadrantscore: Double? = null,
    val ticktimer : Long? = null,
    val sessioncounter: Long? = null,
    val quadrantColor : String? = null
)
