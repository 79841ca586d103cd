/*
 * Keeps uploaded bytes in the shared "uploads" state map, keyed by object path, so store, the
 * seeding of APKs and avatars, and the PUT route all write where the GET route reads. GET answers
 * 404 for an unknown key and honours only an open-ended "bytes=N-" range, with a 206. The picture
 * method draws a seed-determined, left-right mirrored PNG that serves as avatars, QR codes and
 * unit zip contents.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static stubserver.StandInServer.list;
import static stubserver.StandInServer.map;

/**
 * Stand-in server's file storage at http://oss.tasks.example/<objectKey> (PUT stores, GET serves),
 * and the QR-code picture of http://qrcode.example/TengxunImg.aspx?userid=.
 */
public final class FileRoutes {
    public static final String BASE = "http://oss.tasks.example/";

    private FileRoutes() {
    }

    static void register() {
        Routes.add("/*", FileRoutes::file, "oss.tasks.example");
        Routes.add("/TengxunImg.aspx", FileRoutes::qrCode, "qrcode.example");
    }

    /** Keeps bytes under an object key in state "uploads"; returns their URL. */
    public static String store(String key, byte[] bytes) {
        map("uploads").put(key, bytes);
        return BASE + key;
    }

    /** Puts the files the seed data names on this store: the app versions' APKs and the pupils' avatars. */
    static void seedFiles() {
        for (Map<String, Object> v : list("appVersions")) {
            String url = (String) v.get("ApkUrl");
            byte[] apk = new byte[((Number) v.get("ApkSize")).intValue()];
            new Random(url.hashCode()).nextBytes(apk);
            if (url.startsWith(BASE)) store(url.substring(BASE.length()), apk);
        }
        for (Map<String, Object> p : list("pupils")) {
            String url = (String) p.get("AvatarUrl");
            if (url != null && url.startsWith(BASE)) store(url.substring(BASE.length()), picture("avatar" + p.get("UserID"), 8, 20));
        }
    }

    static void file(Call c) throws Exception {
        String key = c.path.substring(1);
        if ("PUT".equals(c.method)) {
            store(key, c.body);
            c.send(200, null, new byte[0]);
            return;
        }
        byte[] bytes = (byte[]) map("uploads").get(key);
        if (bytes == null) {
            c.send(404, "text/plain", ("no file " + key).getBytes("UTF-8"));
            return;
        }
        String range = c.header("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < bytes.length) {
            c.setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            c.send(206, type(key), Arrays.copyOfRange(bytes, from, bytes.length));
        } else {
            c.send(200, type(key), bytes);
        }
    }

    static void qrCode(Call c) throws Exception {
        c.send(200, "image/png", picture("qr" + c.p("userid"), 21, 10));
    }

    private static String type(String key) {
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "apk": return "application/vnd.android.package-archive";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    /** A PNG of cells x cells squares, mirrored left to right, whose pattern and colour come from seed. */
    static byte[] picture(String seed, int cells, int scale) {
        Random r = new Random(seed.hashCode());
        BufferedImage img = new BufferedImage(cells * scale, cells * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(r.nextInt(128), r.nextInt(128), r.nextInt(128)));
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < (cells + 1) / 2; x++) {
                if (r.nextBoolean()) {
                    g.fillRect(x * scale, y * scale, scale, scale);
                    g.fillRect((cells - 1 - x) * scale, y * scale, scale, scale);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
