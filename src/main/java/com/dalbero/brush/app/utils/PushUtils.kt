package com.dalbero.brush.app.utils

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import cn.jpush.android.api.JPushInterface
import com.dalbero.brush.BuildConfig
import com.dalbero.brush.app.data.BrandType
import com.dalbero.brush.app.data.protocol.PostPushTokenReq
import com.dalbero.brush.app.data.repository.AppRepository
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.utils.DeviceUtils
import com.dalbero.brush.provider.sp.SharedPreferencesHelper
import com.dalbero.brush.user.service.UserService
import com.huawei.hms.push.HmsMessaging
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Push: the phone maker's own channel where there is one (BrandType), else JPush; the token that a channel
 * delivers is kept and posted to the server for the signed-in user.
 */
object PushUtils {

    /** The maker's channel in use, null for JPush. */
    private var brand: BrandType? = null
    private var pushToken: String? = null

    fun initPush(app: Application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(BuildConfig.PUSH_CHANNEL_ID, BuildConfig.PUSH_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT)
            (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        brand = BrandType.values().find { it.name.equals(Build.MANUFACTURER, true) }
        Timber.d("initPush: ${brand ?: "jpush"}")
        when (brand) {
            BrandType.huawei -> HmsMessaging.register(app)
            BrandType.xiaomi -> MiPushClient.registerPush(app, BuildConfig.XIAOMI_APPID, BuildConfig.XIAOMI_APPKEY)
            BrandType.meizu -> com.meizu.cloud.pushsdk.PushManager.register(app, BuildConfig.MEIZU_APPID, BuildConfig.MEIZU_APPKEY)
            BrandType.oppo -> com.heytap.mcssdk.PushManager.register(app, BuildConfig.OPPO_APPKEY, BuildConfig.OPPO_APPSECRET)
            BrandType.vivo -> PushClient.register(app)
            null -> {
                JPushInterface.setDebugMode(BuildConfig.DEBUG)
                JPushInterface.init(app)
            }
        }
    }

    fun isHuawei() = brand == BrandType.huawei

    fun isXiaomi() = brand == BrandType.xiaomi

    fun isMeizu() = brand == BrandType.meizu

    fun isVivo() = brand == BrandType.vivo

    fun isPhoneChannelPush() = brand != null

    /**
     * Keeps the token a channel delivered and posts it for the signed-in user (a later getPushToken posts it
     * once someone has signed in).
     */
    @SuppressLint("CheckResult")
    fun saveToken(token: String, brandType: BrandType?) {
        pushToken = token
        if (SharedPreferencesHelper.userId.isEmpty()) return
        val req = PostPushTokenReq(SharedPreferencesHelper.userId, DeviceUtils.getDeviceId(BaseApplication.context),
                token, brandType?.name ?: "jpush", BuildConfig.VERSION_NAME)
        UserService.instance.getIdToken()
                .flatMap { AppRepository().savePushToken(req, it) }
                .subscribeOn(Schedulers.io())
                .subscribe({ Timber.d("saveToken: ${it.code()}") }, { Timber.d("saveToken failed: ${it.message}") })
    }

    /** Posts the token delivered so far, if any, for the user now signed in. */
    fun getPushToken() {
        pushToken?.let { saveToken(it, brand) }
    }
}
