/*
 * Handles Xiaomi push callbacks. A clicked notification whose extra map holds non-empty profileid
 * and timestamp values opens MainActivity with both values as string extras, in the same steps as
 * the vivo receiver. A register command with result code 0 yields its first command argument as
 * the regId. That regId is saved through PushUtils under the xiaomi brand, but only on devices
 * reported as Xiaomi.
 */
package com.dalbero.brush.app.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalbero.brush.app.data.BrandType
import com.dalbero.brush.app.ui.activity.MainActivity
import com.dalbero.brush.app.utils.PushUtils
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import timber.log.Timber

/**
 * 小米push接收器
 */
class XiaomiPushMessageReceiver : PushMessageReceiver() {

  /**
   * 通知点击回调 <br></br>
   */
  override fun onNotificationMessageClicked(context: Context?, msg: MiPushMessage?) {
    Timber.d("[push] onNotificationMessageClicked: $msg")

    // 获取自定义键值对（需要与push平台自定义消息设置的键值对一致）
    if (msg != null && msg.extra != null) {

      var profileId = msg.extra.get("profileid")

      if (!profileId.isNullOrEmpty()) {

        var timestamp = msg.extra.get("timestamp")

        // If either key is missing or empty, the click is only logged and no activity opens.
        if (!timestamp.isNullOrEmpty()) {

          var intent = Intent(context, MainActivity::class.java)

          var bundle = Bundle()
          bundle.putString("profileid", msg.extra.get("profileid"))
          bundle.putString("timestamp", msg.extra.get("timestamp"))
          intent.putExtras(bundle)
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

          context!!.startActivity(intent)
        }
      }
    }
  }

  /**
   * 客户端向服务上报regid <br></br>
   */
  override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {

    if (message != null) {

      // The first command argument is taken only when the argument list is non-null and non-empty,
      // so an empty list gives null rather than an index error.
      var command = message.command

      // MiPushClient.COMMAND_REGISTER ＝ “register”
      var commandArg1 = if (message.commandArguments != null && message.commandArguments.size > 0) message.commandArguments.get(0) else null

      /*注册成功时保存 regId*/
      if (MiPushClient.COMMAND_REGISTER == command && 0 == message.resultCode.toInt()) {
        Timber.d("[push] onNewToken: $commandArg1")

        if (PushUtils.isXiaomi()) {
          if (!commandArg1.isNullOrEmpty()) {
            // The !! cannot fail here because the isNullOrEmpty check above already excluded null.
            PushUtils.saveToken(commandArg1!!, BrandType.xiaomi)
          }
        }
      }
    }
  }
}
