// Stand-in for the Xiaomi push SDK's logger interface, which is not served; the app reaches it
// under this obfuscated name. a(String) sets the tag, a(String, Throwable) and b(String) take one
// log line each.
package du;

public interface a_2 {

    void a(String tag);

    void a(String content, Throwable t);

    void b(String content);
}
