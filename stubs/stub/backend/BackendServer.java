// Stand-in for the app's backend (the /Application/..., /Auth/... API and the IM server's *.do
// actions): answers each path with the JSON found for it in a data folder, records every request,
// and answers 404 to the rest.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hk.taldazo.common.tool.EncryptTool;

public class BackendServer {

    /** One request as received; for multipart requests body is the decoded "param" part. */
    public static final class Recorded {
        public final String method, path;
        public final Map<String, String> headers; // lower-cased names
        public final String body;
        public final Map<String, String> parts;
        public final List<String> fileParts;

        Recorded(String method, String path, Map<String, String> headers, String body,
                 Map<String, String> parts, List<String> fileParts) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.parts = parts;
            this.fileParts = fileParts;
        }
    }

    private static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};

    private final File dataDir;
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    public List<Recorded> getRequests() {
        synchronized (requests) {
            return new ArrayList<Recorded>(requests);
        }
    }

    public Recorded lastRequest(String path) {
        List<Recorded> all = getRequests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    public void clearRequests() {
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(record(exchange, path, readAll(exchange.getRequestBody())));
            File file = new File(dataDir, path + ".json");
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] json = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, json.length);
            OutputStream out = exchange.getResponseBody();
            out.write(json);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static Recorded record(HttpExchange exchange, String path, byte[] raw) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(Locale.ROOT), String.join(", ", h.getValue()));
        }
        Map<String, String> parts = new LinkedHashMap<String, String>();
        List<String> fileParts = new ArrayList<String>();
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = headers.get("content-type");
        String boundary = type == null ? null : attribute(type, "boundary");
        if (boundary != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
            parseMultipart(raw, delimiter, parts, fileParts);
            body = parts.get("param");
        }
        return new Recorded(exchange.getRequestMethod(), path, headers, body, parts, fileParts);
    }

    private static void parseMultipart(byte[] raw, byte[] delimiter, Map<String, String> parts,
                                       List<String> fileParts) {
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(raw, delimiter, start); // none after the closing "--boundary--"
            int headerEnd = indexOf(raw, HEADER_END, start);
            if (next >= 0 && headerEnd >= 0 && headerEnd < next) {
                String head = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = attribute(head, "name");
                String filename = attribute(head, "filename");
                int contentStart = headerEnd + HEADER_END.length;
                int end = next;
                if (end - 2 >= contentStart && raw[end - 2] == '\r' && raw[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] content = Arrays.copyOfRange(raw, contentStart, Math.max(end, contentStart));
                if ("param".equals(name) && filename != null) {
                    EncryptTool.encrypt(content); // undoes the app's in-place scrambling
                } else if (name != null && filename != null) {
                    fileParts.add(name);
                }
                if (name != null) {
                    parts.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** The value of key=value or key="value" in a header, or null. */
    private static String attribute(String header, String key) {
        String regex = "(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))";
        Matcher m = Pattern.compile(regex).matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
