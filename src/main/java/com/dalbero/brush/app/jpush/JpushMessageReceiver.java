/*
 * Handles callbacks from the JPush SDK's message receiver, and most of them only log what they
 * receive through Timber. A custom message goes to processCustomMessage, which logs its body and
 * extras. When the user opens a notification, its extras JSON is parsed into a PushExtra. If that
 * object carries a non-empty profile id and timestamp, MainActivity is started with both values in
 * its extras. The tag, alias and mobile-number results go straight to the superclass.
 */
package com.dalbero.brush.app.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.dalbero.brush.app.data.protocol.PushExtra;
import com.dalbero.brush.app.ui.activity.MainActivity;
import com.google.gson.Gson;

import timber.log.Timber;

public class JpushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Timber.d("[onMessage] "+ customMessage);
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Timber.d("[onNotifyMessageOpened] "+ message);
        String s = message.notificationExtras;
        Gson gson = new Gson();
        PushExtra pushExtra = gson.fromJson(s, PushExtra.class);
        if(pushExtra!=null&&pushExtra.getProfileid()!=null&&!TextUtils.isEmpty(pushExtra.getProfileid())&&pushExtra.getTimestamp()!=null&&!TextUtils.isEmpty(pushExtra.getTimestamp())){
            try {
                Intent i = new Intent(context, MainActivity.class);
                Bundle bundle = new Bundle();
                // The receiving activity must read the values back under these same two keys.
                bundle.putString("profileid", pushExtra.getProfileid());
                bundle.putString("timestamp", pushExtra.getTimestamp());
                i.putExtras(bundle);
                // A receiver's Context is not an Activity, and starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP brings an existing MainActivity forward and
                // finishes the activities above it in that task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } catch (Throwable throwable) {
            }
        }
    }
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Timber.d("[onMultiActionClicked] 用户点击了通知栏按钮");
        // Reads the extra that the SDK attaches to a notification action button. When it is
        // absent, the method logs and returns early.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        if (nActionExtra == null) {
            Timber.d( "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Timber.d("[onNotifyMessageArrived] "+ message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Timber.d("[onNotifyMessageDismiss] "+ message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Timber.d("[onRegister] "+ registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Timber.d("[onConnected] "+ isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Timber.d("[onCommandResult] "+ cmdMessage);
    }

    /**
     * These four operation-result callbacks add nothing of their own and run the superclass
     * implementation unchanged.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * Takes the payload and extras strings from the custom message and only logs them; nothing
     * here parses or dispatches them.
     */
    private void processCustomMessage(Context context, CustomMessage customMessage) {
        String message = customMessage.message;
        String extras = customMessage.extra;

        Timber.d("processCustomMessage: message:" + message);
        Timber.d("processCustomMessage: extras:" + extras);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // The superclass runs first, then the notification-enabled state and source code are
        // logged as received.
        super.onNotificationSettingsCheck(context, isOn, source);
        Timber.d("[onNotificationSettingsCheck] isOn:"+isOn+",source:"+source);
    }
}
