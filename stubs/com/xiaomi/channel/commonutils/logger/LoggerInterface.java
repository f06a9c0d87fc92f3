// Stand-in for the Xiaomi push SDK's logger interface, which is not served. setTag(String) sets the
// tag, log(String, Throwable) and log(String) take one log line each.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
