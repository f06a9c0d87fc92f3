// Stand-in for the Xiaomi push SDK's message, which is not served; the app reads getContent,
// getAlias, getTopic and getExtra (the extra key-value map).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private final String content;
    private final String alias;
    private final String topic;
    private final HashMap<String, String> extra;

    MiPushMessage(String content, String alias, String topic, Map<String, String> extra) {
        this.content = content;
        this.alias = alias;
        this.topic = topic;
        this.extra = extra != null ? new HashMap<String, String>(extra) : new HashMap<String, String>();
    }

    public String getContent() {
        return content;
    }

    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
