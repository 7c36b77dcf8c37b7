/*
 * Builds a BroadcastReceiver from a lambda, passing each onReceive call's context and
 * possibly-null intent straight to it.
 */
package com.dalbero.brush.base.ext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

inline fun BroadcastReceiver(crossinline init: (Context, Intent?) -> Unit): BroadcastReceiver {
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            init(context, intent)
        }
    }
}
