package stubserver;

import java.util.Map;
import java.util.Random;

import static stubserver.StandInServer.find;

/**
 * Stand-in server route for the task videos at http://cdn.example/videos/<name> (state "videos":
 * Url, Size in bytes, Duration in ms for the host's media info). The server keeps no real footage:
 * it serves Size bytes made from the URL.
 */
final class VideoRoutes {
    private VideoRoutes() {
    }

    static void register() {
        Routes.add("/videos/*", VideoRoutes::video, "cdn.example");
    }

    static void video(Call c) throws Exception {
        Map<String, Object> v = find("videos", "Url", "http://cdn.example" + c.path);
        if (v == null) {
            c.send(404, "text/plain", ("no video " + c.path).getBytes("UTF-8"));
            return;
        }
        byte[] bytes = new byte[((Number) v.get("Size")).intValue()];
        new Random(c.path.hashCode()).nextBytes(bytes);
        c.send(200, "video/mp4", bytes);
    }
}
