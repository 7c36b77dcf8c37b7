/*
 * Empty subclass of HeyTap's AppPushService, so every callback keeps the SDK's behaviour.
 */
package com.dalbero.brush.app.push

import com.heytap.mcssdk.AppPushService

class OppoAppPushMessageService : AppPushService() {
}
