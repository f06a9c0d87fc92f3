package stub.backend;

import com.zebra.android.util.ApiConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import app.account.SessionManager2;
import app.http.CacheManager;
import butterknife.internal.DebouncingOnClickListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the backend stand-in on a fresh data folder, and the IM server's XMPP stand-in, for one
 * test and points the app at them.
 */
public class BackendRule extends ExternalResource {

    private File dataDir;
    private BackendServer server;
    private XmppServer xmpp;

    @Override
    protected void before() throws Exception {
        // ButterKnife re-enables clicks from a posted task that an earlier test may have dropped.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // The signed-in credential is cached in a static field; a test starts signed out.
        Field signedIn = SessionManager2.class.getDeclaredField("session");
        signedIn.setAccessible(true);
        ((AtomicReference<?>) signedIn.get(null)).set(null);
        // The response cache's database belongs to the app data of an earlier test.
        Field cache = CacheManager.class.getDeclaredField("database");
        cache.setAccessible(true);
        cache.set(null, null);
        // Screens left over from earlier tests stay subscribed to the default bus: start a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        dataDir = Files.createTempDirectory("backend").toFile();
        server = new BackendServer(dataDir);
        System.setProperty(ApiConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.start());
        xmpp = new XmppServer();
        System.setProperty(ApiConfig.XMPP_PORT_PROPERTY, String.valueOf(xmpp.start()));
    }

    @Override
    protected void after() {
        server.stop();
        xmpp.stop();
        System.clearProperty(ApiConfig.SERVER_PROPERTY);
        System.clearProperty(ApiConfig.XMPP_PORT_PROPERTY);
    }

    /** Answers the path with the given JSON from now on. */
    public void serve(String path, String json) throws IOException {
        File file = new File(dataDir, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public BackendServer server() {
        return server;
    }

    public XmppServer xmpp() {
        return xmpp;
    }
}
