/*
 * Handles Meizu push SDK callbacks. Only the registration result does any work: its push id is
 * saved through PushUtils under the meizu brand, but only when PushUtils reports a Meizu device
 * and the id is not null or empty. The unregister, switch, tag and alias callbacks are empty, and
 * a notification click is only logged.
 */
package com.dalbero.brush.app.push

import android.content.Context
import com.dalbero.brush.app.data.BrandType
import com.dalbero.brush.app.utils.PushUtils
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import timber.log.Timber

/**
 * 魅族push 接收器
 */
class MeizuPushMessageReceiver : MzPushMessageReceiver() {

  // 调用 PushManager.register(context) 接口后，
  // 通过该方法向客户端返回是否注册成功
  override fun onRegisterStatus(context: Context?, registerStatus: RegisterStatus?) {

    Timber.d("[push] onRegisterStatus: $registerStatus")

    // A null status stops here, after the status log above, with no push id read or saved.
    if (registerStatus != null) {
      val pushid = registerStatus.pushId

      Timber.d("[push] onNewToken: $pushid")

      if (PushUtils.isMeizu()) {
        // Both a null and an empty push id are dropped here, so saveToken only ever receives a
        // non-empty string from this receiver.
        if (!pushid.isNullOrEmpty()) {
          PushUtils.saveToken(pushid, BrandType.meizu)
        }
      }
    }
  }

  // 调用 PushManager.unRegister(context) 接口后，
  // 通过该方法向客户端返回是否反注册成功
  override fun onUnRegisterStatus(context: Context?, unRegisterStatus: UnRegisterStatus?) {
  }

  // 调用 PushManager.switchPush(context) 等接口后，
  // 通过该方法向客户端返回是否切换成功及其状态
  override fun onPushStatus(context: Context?, pushSwitchStatus: PushSwitchStatus?) {
  }

  // 调用 PushManager.register(context) 接口后，
  // 通过该方法向客户端返回注册后的应用程序上传的标签所生成的详细信息
  override fun onSubTagsStatus(context: Context?, subTagsStatus: SubTagsStatus?) {
  }

  // 调用 PushManager.register(context) 接口后，
  // 通过该方法向客户端返回注册后的应用程序上传的别名所生成的详细信息
  override fun onSubAliasStatus(context: Context?, subAliasStatus: SubAliasStatus?) {
  }

  // 当用户点击通知栏消息时，会收到此消息。
  override fun onNotificationClicked(context: Context?, mzPushMessage: MzPushMessage?) {

    // A click is only logged; unlike the vivo and Xiaomi receivers, no activity is opened here.
    Timber.d("[push] onNotificationClicked: $mzPushMessage")
  }
}
