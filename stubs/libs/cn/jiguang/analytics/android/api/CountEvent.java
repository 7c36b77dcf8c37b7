package cn.jiguang.analytics.android.api;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (JAnalytics is not served): a counted event with its key-value pairs. */
public class CountEvent extends Event {
    private final String eventId;
    private final Map<String, String> extra = new HashMap<>();

    public CountEvent(String eventId) {
        this.eventId = eventId;
    }

    public CountEvent addKeyValue(String key, String value) {
        extra.put(key, value);
        return this;
    }
}
