// Stand-in for vivo Push's com.vivo.push.model.UPSNotificationMessage: a notification's key/value parameters.
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only params; vivo's class also holds title and content.
 */
public class UPSNotificationMessage implements Serializable {
    private final HashMap<String, String> params;

    public UPSNotificationMessage(Map<String, String> params) {
        this.params = params == null ? null : new HashMap<>(params);
    }

    public Map<String, String> getParams() { return params; }

    @Override
    public String toString() { return "UPSNotificationMessage{params=" + params + "}"; }
}
