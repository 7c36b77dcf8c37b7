// Stand-in for JPush's cn.jpush.android.api: starting the client (no service is reached) and the message types.
@file:Suppress("UNUSED_PARAMETER")
package cn.jpush.android.api

import android.content.Context
import java.io.Serializable

/** Records the calls only; a registration id comes to JPushMessageReceiver.onRegister as the service would send it. */
object JPushInterface {
    @JvmField var debugMode = false
    @JvmField var initialized = false

    @JvmStatic fun setDebugMode(debug: Boolean) { debugMode = debug }
    @JvmStatic fun init(context: Context) { initialized = true }
}

/** A pass-through message. */
class CustomMessage : Serializable {
    @JvmField var message: String? = null
    @JvmField var extra: String? = null
    override fun toString() = "CustomMessage{message=$message, extra=$extra}"
}

/** A notification; its extras are JSON text. */
class NotificationMessage : Serializable {
    @JvmField var notificationExtras: String? = null
    override fun toString() = "NotificationMessage{notificationExtras=$notificationExtras}"
}

class CmdMessage : Serializable

class JPushMessage : Serializable
