package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers: one HTTP (port 80) and HTTPS (port 443) server on 127.0.0.1 for
 * every host in stubs/server/hosts, shared by the whole JVM. Its state lives in memory, seeded from
 * the JSON file named by the system property server.data.
 */
public final class StandInServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Handlers run one at a time under this lock; tests that change state() while the app runs may hold it too. */
    public static final Object LOCK = new Object();
    private static final Map<String, Object> state = new LinkedHashMap<>();
    private static HttpServer http;

    private StandInServer() {
    }

    /** The route areas; a new area adds its register() call here. */
    private static void registerRoutes() {
        AccountRoutes.register();
        MainRoutes.register();
        FileRoutes.register();
        TaskRoutes.register();
        VideoRoutes.register();
        ReportRoutes.register();
        OtherRoutes.register();
        HomeworkRoutes.register();
    }

    /** Loads the seed data and starts listening, once per JVM. */
    public static synchronized void start() {
        if (http != null) return;
        System.setProperty("java.awt.headless", "true");
        registerRoutes();
        reset();
        // Bound from a daemon thread: the server's threads inherit that and never keep the JVM alive.
        final Exception[] error = new Exception[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bind();
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error[0] != null) throw new IllegalStateException("stand-in server did not start", error[0]);
    }

    /** Reloads the seed data into the same state map, dropping every change and upload. */
    public static void reset() {
        synchronized (LOCK) {
            String file = System.getProperty("server.data", "stubs/server/data.json");
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> seed = (Map<String, Object>) read(new JsonReader(r));
                state.clear();
                state.putAll(seed);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
            FileRoutes.seedFiles();
        }
    }

    /** The in-memory root: nested Maps, Lists, Strings, Numbers, Booleans; "uploads" maps object keys to byte[]. */
    public static Map<String, Object> state() {
        return state;
    }

    private static void bind() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange x) {
                dispatch(x);
            }
        };
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }
        };
        http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("server.http.port", 80)), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool(daemons));
        http.start();
        String keystore = System.getProperty("server.keystore");
        if (keystore != null) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("server.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool(daemons));
            https.start();
        }
    }

    private static void dispatch(HttpExchange x) {
        try {
            Call c = new Call(x);
            Routes.Handler h = Routes.find(c.host, c.path);
            if (h == null) {
                System.out.println("[server] no route for " + c.method + " " + c.host + c.path);
                c.send(404, "text/plain", ("no route for " + c.host + c.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (LOCK) {
                    h.handle(c);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                x.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            x.close();
        }
    }

    // ---- helpers for route classes ----

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(String key) {
        Object o = state.get(key);
        if (o == null) state.put(key, o = new ArrayList<Map<String, Object>>());
        return (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(String key) {
        Object o = state.get(key);
        if (o == null) state.put(key, o = new LinkedHashMap<String, Object>());
        return (Map<String, Object>) o;
    }

    /** The first entry of the list state[listKey] whose field has the given value (compared as text), or null. */
    public static Map<String, Object> find(String listKey, String field, Object value) {
        for (Map<String, Object> m : list(listKey)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(m.get(field)))) return m;
        }
        return null;
    }

    /** Parses JSON text to LinkedHashMaps, ArrayLists, Strings, Integers/Longs/Doubles, Booleans and nulls. */
    public static Object parse(String json) {
        try {
            return read(new JsonReader(new StringReader(json)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Object read(JsonReader r) throws IOException {
        switch (r.peek()) {
            case BEGIN_OBJECT:
                Map<String, Object> m = new LinkedHashMap<>();
                r.beginObject();
                while (r.hasNext()) m.put(r.nextName(), read(r));
                r.endObject();
                return m;
            case BEGIN_ARRAY:
                List<Object> l = new ArrayList<>();
                r.beginArray();
                while (r.hasNext()) l.add(read(r));
                r.endArray();
                return l;
            case NUMBER:
                String n = r.nextString();
                if (n.matches("-?\\d+")) {
                    long v = Long.parseLong(n);
                    return v == (int) v ? (Object) (int) v : (Object) v;
                }
                return Double.valueOf(n);
            case BOOLEAN:
                return r.nextBoolean();
            case NULL:
                r.nextNull();
                return null;
            default:
                return r.nextString();
        }
    }
}
