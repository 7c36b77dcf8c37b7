package cn.jiguang.analytics.android.api;

import android.content.Context;

/** Stand-in (JAnalytics is not served): events are not sent anywhere. */
public final class JAnalyticsInterface {
    private JAnalyticsInterface() {
    }

    public static void onEvent(Context context, Event event) {
    }
}
