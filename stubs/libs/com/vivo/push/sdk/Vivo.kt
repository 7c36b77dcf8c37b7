// Stand-in for vivo Push (com.vivo.push.sdk): registering (no service is reached) and the receiver base.
@file:Suppress("DEPRECATION")
package com.vivo.push.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vivo.push.model.UPSNotificationMessage

/** EXTRA_REG_ID goes to onReceiveRegId, an UPSNotificationMessage in EXTRA_MESSAGE to onNotificationMessageClicked. */
abstract class OpenClientPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID))
        (intent.getSerializableExtra(EXTRA_MESSAGE) as? UPSNotificationMessage)?.let { onNotificationMessageClicked(context, it) }
    }

    open fun onNotificationMessageClicked(context: Context?, msg: UPSNotificationMessage?) {}
    open fun onReceiveRegId(context: Context?, regId: String?) {}

    companion object {
        const val EXTRA_REG_ID = "regId"
        const val EXTRA_MESSAGE = "message"
    }
}
