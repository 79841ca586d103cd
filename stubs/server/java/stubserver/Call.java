package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the stand-in server: its parameters from the query string and a form-urlencoded,
 * multipart or JSON body, and the ways to answer it.
 */
public final class Call {
    public final String method, host, path;
    public final byte[] body;
    /** Query, form and multipart fields and the top-level values of a JSON object body; names ignore case. */
    public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Multipart file parts by field name, with their file names. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    /** A JSON body parsed to Maps/Lists/Strings/Numbers/Booleans, else null. */
    public Object json;
    private final HttpExchange x;

    Call(HttpExchange x) throws IOException {
        this.x = x;
        method = x.getRequestMethod();
        String h = header("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        path = x.getRequestURI().getPath();
        body = readAll(x.getRequestBody());
        form(x.getRequestURI().getRawQuery());
        String type = header("Content-Type") == null ? "" : header("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            multipart(type.replaceFirst(".*boundary=", "").replace("\"", ""));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text);
        } else if ("POST".equals(method) && (text.startsWith("{") || text.startsWith("["))) {
            json = StandInServer.parse(text);
            if (json instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                    if (!(e.getValue() instanceof Map) && !(e.getValue() instanceof java.util.List) && e.getValue() != null) {
                        params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
        }
    }

    public String p(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return x.getRequestHeaders().getFirst(name);
    }

    public void setHeader(String name, String value) {
        x.getResponseHeaders().set(name, value);
    }

    /** Answers {"Success":true,"Message":"","Data":data}. */
    public void ok(Object data) throws IOException {
        reply(true, "", data);
    }

    /** Answers {"Success":false,"Message":message,"Data":null}. */
    public void fail(String message) throws IOException {
        reply(false, message, null);
    }

    private void reply(boolean success, String message, Object data) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Success", success);
        m.put("Message", message);
        m.put("Data", data);
        send(200, "application/json; charset=utf-8", StandInServer.GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends bytes with their Content-Length (type may be null). */
    public void send(int status, String type, byte[] bytes) throws IOException {
        if (type != null) setHeader("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
    }

    private void form(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void multipart(String boundary) {
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int i = s.indexOf(delim);
        while (i >= 0 && !s.startsWith("--", i + delim.length())) {
            int headEnd = s.indexOf("\r\n\r\n", i);
            int next = s.indexOf("\r\n" + delim, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(s.substring(i, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                files.put(name, content);
                fileNames.put(name, file);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            i = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
