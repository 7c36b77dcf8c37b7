// Stand-in for MiPush's com.xiaomi.mipush.sdk.MiPushMessage: a notification's key/value extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only extra; MiPush's class also holds title and description.
 */
public class MiPushMessage implements Serializable {
    private final HashMap<String, String> extra;

    public MiPushMessage(Map<String, String> extra) {
        this.extra = extra == null ? null : new HashMap<>(extra);
    }

    public Map<String, String> getExtra() { return extra; }

    @Override
    public String toString() { return "MiPushMessage{extra=" + extra + "}"; }
}
