// Stand-in for MiPush (com.xiaomi.mipush.sdk): registering (no service is reached) and the receiver base.
@file:Suppress("UNUSED_PARAMETER", "DEPRECATION")
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Records the app id only; the result comes to PushMessageReceiver.onReceiveRegisterResult as the service would send it. */
object MiPushClient {
    const val COMMAND_REGISTER = "register"
    @JvmField var registeredAppId: String? = null

    @JvmStatic fun registerPush(context: Context, appId: String, appKey: String) { registeredAppId = appId }
}

/** The extra KEY_MESSAGE holds a MiPushMessage (a clicked notification) or a MiPushCommandMessage (a command's result). */
abstract class PushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        when (val message = intent.getSerializableExtra(KEY_MESSAGE)) {
            is MiPushMessage -> onNotificationMessageClicked(context, message)
            is MiPushCommandMessage -> onReceiveRegisterResult(context, message)
        }
    }

    open fun onNotificationMessageClicked(context: Context?, msg: MiPushMessage?) {}
    open fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {}

    companion object {
        const val KEY_MESSAGE = "key_message"
    }
}
