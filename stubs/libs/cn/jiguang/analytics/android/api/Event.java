package cn.jiguang.analytics.android.api;

/** Stand-in (JAnalytics is not served): base of the analytics events. */
public abstract class Event {
}
