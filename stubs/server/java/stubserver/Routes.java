package stubserver;

import java.util.HashMap;
import java.util.Map;

/** Stand-in server's route table: host + path to handler. Each area registers its routes in a static register(). */
public final class Routes {
    public interface Handler {
        void handle(Call c) throws Exception;
    }

    private static final Map<String, Handler> exact = new HashMap<>();
    private static final Map<String, Handler> prefix = new HashMap<>();

    private Routes() {
    }

    /** Registers h for path on each host; a path ending in '*' matches every path that starts with the part before it. Case is ignored. */
    public static void add(String path, Handler h, String... hosts) {
        for (String host : hosts) {
            String key = (host + path).toLowerCase();
            if (key.endsWith("*")) prefix.put(key.substring(0, key.length() - 1), h);
            else exact.put(key, h);
        }
    }

    static Handler find(String host, String path) {
        String key = (host + path).toLowerCase();
        Handler h = exact.get(key);
        String best = "";
        if (h == null) {
            for (Map.Entry<String, Handler> e : prefix.entrySet()) {
                if (key.startsWith(e.getKey()) && e.getKey().length() > best.length()) {
                    best = e.getKey();
                    h = e.getValue();
                }
            }
        }
        return h;
    }
}
