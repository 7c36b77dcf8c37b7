// Stand-in for HMS Push (com.huawei.hms.push): registering (no service is reached), the message service base, a message.
@file:Suppress("UNUSED_PARAMETER", "DEPRECATION")
package com.huawei.hms.push

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.io.Serializable

/** Records the call only; a token comes to HmsMessageService.onNewToken as the service would send it. */
object HmsMessaging {
    @JvmField var registered = false

    @JvmStatic fun register(context: Context) { registered = true }
}

class RemoteMessage(val data: String?) : Serializable {
    override fun toString() = "RemoteMessage{data=$data}"
}

/** A start intent with EXTRA_TOKEN goes to onNewToken, one with a RemoteMessage in EXTRA_MESSAGE to onMessageReceived. */
open class HmsMessageService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.hasExtra(EXTRA_TOKEN) == true) onNewToken(intent.getStringExtra(EXTRA_TOKEN))
        (intent?.getSerializableExtra(EXTRA_MESSAGE) as? RemoteMessage)?.let { onMessageReceived(it) }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String?) {}
    open fun onMessageReceived(message: RemoteMessage?) {}

    companion object {
        const val EXTRA_TOKEN = "token"
        const val EXTRA_MESSAGE = "message"
    }
}
