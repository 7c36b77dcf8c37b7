// Stand-in for Meizu Push (com.meizu.cloud.pushsdk): registering (no service is reached) and the receiver base.
@file:Suppress("UNUSED_PARAMETER", "DEPRECATION")
package com.meizu.cloud.pushsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

/** Records the app id only; the push id comes to MzPushMessageReceiver.onRegisterStatus as the service would send it. */
object PushManager {
    @JvmField var registeredAppId: String? = null

    @JvmStatic fun register(context: Context, appId: String, appKey: String) { registeredAppId = appId }
}

/** The extra EXTRA_MESSAGE holds one of the status types or an MzPushMessage; its type picks the callback. */
abstract class MzPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        when (val message = intent.getSerializableExtra(EXTRA_MESSAGE)) {
            is RegisterStatus -> onRegisterStatus(context, message)
            is UnRegisterStatus -> onUnRegisterStatus(context, message)
            is PushSwitchStatus -> onPushStatus(context, message)
            is SubTagsStatus -> onSubTagsStatus(context, message)
            is SubAliasStatus -> onSubAliasStatus(context, message)
            is MzPushMessage -> onNotificationClicked(context, message)
        }
    }

    open fun onRegisterStatus(context: Context?, registerStatus: RegisterStatus?) {}
    open fun onUnRegisterStatus(context: Context?, unRegisterStatus: UnRegisterStatus?) {}
    open fun onPushStatus(context: Context?, pushSwitchStatus: PushSwitchStatus?) {}
    open fun onSubTagsStatus(context: Context?, subTagsStatus: SubTagsStatus?) {}
    open fun onSubAliasStatus(context: Context?, subAliasStatus: SubAliasStatus?) {}
    open fun onNotificationClicked(context: Context?, mzPushMessage: MzPushMessage?) {}

    companion object {
        const val EXTRA_MESSAGE = "message"
    }
}
