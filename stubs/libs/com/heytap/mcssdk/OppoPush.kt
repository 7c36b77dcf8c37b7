// Stand-in for OPPO Push (com.heytap.mcssdk): registering (no service is reached) and the services the app declares.
@file:Suppress("UNUSED_PARAMETER")
package com.heytap.mcssdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Records the app key only; OPPO's callbacks are not part of this stand-in. */
object PushManager {
    @JvmField var registeredAppKey: String? = null

    @JvmStatic fun register(context: Context, appKey: String, appSecret: String) { registeredAppKey = appKey }
}

/** Does nothing here. */
open class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

/** Does nothing here. */
open class AppPushService : PushService()
