// Stand-in for JPush's cn.jpush.android.service: the declared service and the receiver base that turns broadcasts into callbacks.
@file:Suppress("DEPRECATION")
package cn.jpush.android.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage

/** Does nothing here. */
open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

/**
 * What the service would deliver, as broadcasts: ACTION_REGISTRATION with EXTRA_REGISTRATION_ID, ACTION_CONNECTION
 * with EXTRA_CONNECTED, ACTION_NOTIFICATION_CLICK_ACTION (the intent itself), else EXTRA_MESSAGE: a CustomMessage,
 * or a NotificationMessage (ACTION_NOTIFICATION_OPENED, ACTION_NOTIFICATION_DISMISSED, any other action: arrived).
 */
abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val message = intent.getSerializableExtra(EXTRA_MESSAGE)
        when {
            intent.action == ACTION_REGISTRATION -> onRegister(context, intent.getStringExtra(EXTRA_REGISTRATION_ID))
            intent.action == ACTION_CONNECTION -> onConnected(context, intent.getBooleanExtra(EXTRA_CONNECTED, false))
            intent.action == ACTION_NOTIFICATION_CLICK_ACTION -> onMultiActionClicked(context, intent)
            message is CustomMessage -> onMessage(context, message)
            message !is NotificationMessage -> {}
            intent.action == ACTION_NOTIFICATION_OPENED -> onNotifyMessageOpened(context, message)
            intent.action == ACTION_NOTIFICATION_DISMISSED -> onNotifyMessageDismiss(context, message)
            else -> onNotifyMessageArrived(context, message)
        }
    }

    open fun onMessage(context: Context?, customMessage: CustomMessage?) {}
    open fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {}
    open fun onMultiActionClicked(context: Context?, intent: Intent?) {}
    open fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {}
    open fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {}
    open fun onRegister(context: Context?, registrationId: String?) {}
    open fun onConnected(context: Context?, isConnected: Boolean) {}
    /**
     * No broadcast reaches onCommandResult or the tag, alias, mobile-number and
     * notification-settings callbacks in this stub, as onReceive dispatches none of them; the
     * JPush receiver calls them when the service reports those results.
     */
    open fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {}
    open fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {}
    open fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {}

    companion object {
        const val ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION"
        const val ACTION_CONNECTION = "cn.jpush.android.intent.CONNECTION"
        const val ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED"
        const val ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED"
        const val ACTION_NOTIFICATION_CLICK_ACTION = "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION"
        const val EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID"
        const val EXTRA_CONNECTED = "cn.jpush.android.CONNECTED"
        const val EXTRA_MESSAGE = "cn.jpush.android.MESSAGE"
    }
}
