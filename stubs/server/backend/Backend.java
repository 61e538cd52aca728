package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which can't be had: one small program (JDK HttpsServer only) on 127.0.0.1, with
 * the certificate in stubs/server/backend.p12 (made for the host names of stubs/hosts; the tests' JVM trusts it).
 * <ul>
 * <li>5566, the main service: a form POSTed to "/" with SERVICE=&lt;code&gt;, answered with JSON whose RESULT is a
 * string;</li>
 * <li>5567, push messages and push settings, in the same form;</li>
 * <li>8080, web pages: the version check (GET /4s_web/GetVersionServlet?version=V) and the pages added beside it;
 * a page added under a folder ("/a/b/") answers every file in it, with the request's path as "path", and a page
 * that answers null gives 404.</li>
 * </ul>
 * Every answer is computed from the {@link Store} (loaded from stubs/server/data/) and the request. A service code
 * that nobody has added answers {"RESULT":"9999"}. The host names of the app's URLs reach this machine through
 * stubs/hosts.
 */
public class Backend {
    public static final int MAIN = 5566, PUSH = 5567, WEB = 8080;

    /** One service: the request's form (or query) in, a Map (sent as JSON) or a String (sent as text) out. */
    public interface Service {
        Object answer(Map<String, String> form);
    }

    private static Backend shared;

    public final Store store;
    private final Map<Integer, Map<String, Service>> services = new HashMap<>();
    private final Map<String, Service> pages = new HashMap<>();

    public Backend(Store store) {
        this.store = store;
        page("/4s_web/GetVersionServlet", this::version);
        CarServices.add(this);
        StartServices.add(this);
        AccountServices.add(this);
        MainServices.add(this);
        StatsServices.add(this);
        RouteServices.add(this);
    }

    /** Adds the service that answers SERVICE=code on the given port (MAIN or PUSH); gives back the one it replaced. */
    public Service on(int port, String code, Service service) {
        return services.computeIfAbsent(port, p -> new HashMap<>()).put(code, service);
    }

    /** The service that answers SERVICE=code on the port now (null: none). */
    public Service service(int port, String code) {
        return services.getOrDefault(port, new HashMap<>()).get(code);
    }

    /** Adds the page that answers GET path on port WEB. */
    public void page(String path, Service service) {
        pages.put(path, service);
    }

    /** A JSON reply: RESULT first, then pairs of key, value. */
    public static Map<String, Object> reply(String result, Object... pairs) {
        Map<String, Object> map = row("RESULT", result);
        map.putAll(row(pairs));
        return map;
    }

    /** A JSON object: pairs of key, value, in order. */
    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** "no" when the asked version is the newest in data/versions.tsv; otherwise the newest one's notes and URL. */
    private Object version(Map<String, String> query) {
        List<Map<String, String>> versions = store.table("versions");
        Map<String, String> newest = versions.get(versions.size() - 1);
        if (newest.get("version").equals(query.get("version"))) {
            return "no";
        }
        return newest.get("notes") + "\n" + newest.get("url");
    }

    /** The backend that the tests of this JVM share: started once; if a port is taken, the one running there answers. */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) {
            shared = new Backend(Store.load(Paths.get(System.getProperty("backend.data", "stubs/server/data"))));
            try {
                shared.listen();
            } catch (BindException e) {
                System.out.println("backend: a port is taken, so a backend is running already; using it");
            }
        }
        return shared;
    }

    public void listen() throws IOException {
        SSLContext tls;
        try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/server/backend.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "backend".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "backend".toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        for (int port : new int[] {MAIN, PUSH, WEB}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> exchange(port, exchange));
            server.start();
        }
    }

    private void exchange(int port, HttpExchange exchange) throws IOException {
        Object answer;
        try {
            Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
            form.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            if (port == WEB) {
                form.put("path", path);
            }
            Service service = port == WEB ? pages.getOrDefault(path, pages.get(path.substring(0, path.lastIndexOf('/') + 1)))
                    : services.getOrDefault(port, new HashMap<>()).get(form.get("SERVICE"));
            if (service == null && port == WEB) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            synchronized (store) {
                answer = service == null ? reply("9999") : service.answer(form);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
            return;
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found");
        } else if (answer instanceof String) {
            String text = (String) answer;
            send(exchange, 200, text.startsWith("<") ? "text/html" : "text/plain", text);
        } else {
            send(exchange, 200, "application/json", Json.write(answer));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes a form or query string (UTF-8). */
    static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Store.load(Paths.get(args.length > 0 ? args[0] : "stubs/server/data")));
        backend.listen();
        System.out.println("backend: listening on 127.0.0.1 ports " + MAIN + ", " + PUSH + " and " + WEB + " with " + backend.store);
    }
}
