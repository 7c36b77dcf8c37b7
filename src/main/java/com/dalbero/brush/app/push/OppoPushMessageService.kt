package com.dalbero.brush.app.push

import com.heytap.mcssdk.PushService

/**
 * oppo push 接收器
 */
class OppoPushMessageService : PushService() {
}
