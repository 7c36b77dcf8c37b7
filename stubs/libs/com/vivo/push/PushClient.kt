// Stand-in for vivo Push's com.vivo.push.PushClient: registering (no service is reached).
@file:Suppress("UNUSED_PARAMETER")
package com.vivo.push

import android.content.Context

/** Records the call only; the regId comes to OpenClientPushMessageReceiver.onReceiveRegId as the service would send it. */
object PushClient {
    @JvmField var registered = false

    @JvmStatic fun register(context: Context) { registered = true }
}
