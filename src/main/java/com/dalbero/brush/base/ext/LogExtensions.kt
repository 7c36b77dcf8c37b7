/*
 * Logging helpers that all write under one fixed tag, whatever the receiver. The lambda variants
 * first ask Log.isLoggable, so the message is built only when that level is enabled; the string
 * variants always log.
 */
package com.dalbero.brush.base.ext

import android.util.Log

fun Any.d(msg: () -> String) {
    if (Log.isLoggable(this.getTag(), Log.DEBUG)) {
        d(msg())
    }
}

fun Any.i(msg: () -> String) {
    if (Log.isLoggable(this.getTag(), Log.INFO)) {
        i(msg())
    }
}

fun Any.e(msg: () -> String) {
    if (Log.isLoggable(this.getTag(), Log.ERROR)) {
        e(msg())
    }
}

fun Any.d(msg: String) {
    d(getTag(), msg)
}

fun Any.i(msg: String) {
    i(getTag(), msg)
}

fun Any.e(msg: String) {
    e(getTag(), msg)
}

private const val TAG = "dalbero"

fun d(tag: String, msg: String) {
    Log.d(tag, msg)
}

fun i(tag: String, msg: String) {
    Log.i(tag, msg)
}

fun e(tag: String, msg: String) {
    Log.e(tag, msg)
}

private fun Any.getTag(): String {
    return TAG
}
