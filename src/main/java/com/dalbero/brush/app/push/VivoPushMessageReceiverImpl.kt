/*
 * Handles vivo push callbacks. A notification click whose params hold non-empty profileid and
 * timestamp values opens MainActivity with both values as string extras. A registration id is
 * saved through PushUtils under the vivo brand, but only when PushUtils reports a vivo device.
 */
package com.dalbero.brush.app.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalbero.brush.app.data.BrandType
import com.dalbero.brush.app.ui.activity.MainActivity
import com.dalbero.brush.app.utils.PushUtils
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import timber.log.Timber

/**
 * vivo push接收器
 */
class VivoPushMessageReceiverImpl : OpenClientPushMessageReceiver() {

  /**
   * 通知点击回调。
   * @param context  应用上下文
   * @param msg 为通知公共参数。
   */
  override fun onNotificationMessageClicked(context: Context?, msg: UPSNotificationMessage?) {

    Timber.d("[push] onNotificationMessageClicked: $msg")

    // 获取自定义键值对（需要与push平台自定义消息设置的键值对一致）
    if (msg != null && msg.params != null) {

      val profileId = msg.params.get("profileid")

      if (!profileId.isNullOrEmpty()) {

        val timestamp = msg.params.get("timestamp")

        // Both keys must be non-empty; if either is missing or empty the click is only logged and
        // nothing opens.
        if (!timestamp.isNullOrEmpty()) {

          val intent = Intent(context, MainActivity::class.java)

          val bundle = Bundle()
          bundle.putString("profileid", msg.params.get("profileid"))
          bundle.putString("timestamp", msg.params.get("timestamp"))
          intent.putExtras(bundle)
          // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP
          // closes any activities above an already running MainActivity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

          context!!.startActivity(intent)
        }
      }
    }
  }

  /**
   * 获取push的regid
   */
  override fun onReceiveRegId(context: Context?, regId: String?) {

    Timber.d("[push] onReceiveRegId: $regId")

    // A null regId, or a device not reported as vivo, leaves it unsaved.
    if (regId != null) {
      if (PushUtils.isVivo()) {
        PushUtils.saveToken(regId, BrandType.vivo)
      }
    }
  }
}
