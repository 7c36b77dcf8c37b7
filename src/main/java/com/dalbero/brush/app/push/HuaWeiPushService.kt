/*
 * Receives Huawei HMS push callbacks: a new token is saved through PushUtils under the huawei
 * brand, and every data message becomes a default push event on RxBus.
 */
package com.dalbero.brush.app.push

import com.dalbero.brush.app.data.BrandType
import com.dalbero.brush.app.utils.PushUtils
import com.dalbero.brush.base.rx.rxbus.PushType
import com.dalbero.brush.base.rx.rxbus.RxBus
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import timber.log.Timber

class HuaWeiPushService : HmsMessageService() {

  override fun onNewToken(token: String?) {

    Timber.d("[push] onNewToken: $token")

    if (token != null) {
      // A null token, or a device PushUtils does not report as Huawei, skips saving.
      if (PushUtils.isHuawei()) {
        PushUtils.saveToken(token, BrandType.huawei)
      }
    }
  }

  // 这里只会收到数据消息，点击通知栏不会走入这里
  override fun onMessageReceived(message: RemoteMessage?) {

    Timber.d("[push] onMessageReceived: $message")

    // The message body is not read; subscribers only learn that a push arrived.
    RxBus.instance.postRxEvent(PushType.PUSH_DEFAULT)
  }
}
