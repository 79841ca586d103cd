// Stand-in for xUtils 2's HttpUtils: real HTTP over HttpURLConnection on background threads;
// every callback is delivered on the Android main thread (through HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    /**
     * Every request starts at once on an unbounded pool of daemon threads, whereas xUtils'
     * HttpUtils runs them on a pool of bounded size (configRequestThreadPoolSize).
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });
    private static final long PROGRESS_INTERVAL_MS = 300;

    private final int connTimeout;
    private int soTimeout;
    private String charset = "UTF-8";
    private PreferencesCookieStore cookieStore;

    /** connTimeout (ms) bounds both the connect and each read, until configSoTimeout changes the latter. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public HttpUtils configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        return this;
    }

    /** Replies are not cached by this stand-in, so every request reaches the server. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
        return this;
    }

    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public HttpUtils configCookieStore(PreferencesCookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /** Sends the request; onSuccess gets the reply text (decoded with the configured charset). */
    public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
                                   RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(State.STARTED, null, 0, 0);
                try {
                    // A request that fails is tried once only and then reported through onFailure,
                    // whereas xUtils' HttpUtils can retry it (configRequestRetryCount).
                    HttpURLConnection conn = open(method, url, params, 0);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, handler, -1, 0);
                    handler.post(State.SUCCESS, new ResponseInfo<Object>(new String(out.toByteArray(), charset)), 0, 0);
                } catch (HttpException e) {
                    handler.post(State.FAILURE, e, 0, 0);
                } catch (Exception e) {
                    handler.post(State.FAILURE, new HttpException(e), 0, 0);
                }
            }
        });
        return handler;
    }

    /**
     * Downloads url into the file target, reporting progress through onLoading. With autoResume an
     * existing part is kept and only the rest is asked for (Range); a server answering 416 means the
     * file is already complete. With autoRename the file takes the name in the reply's
     * Content-Disposition, if any.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final boolean autoRename, RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(State.STARTED, null, 0, 0);
                try {
                    File file = new File(target);
                    long from = autoResume && file.exists() ? file.length() : 0;
                    HttpURLConnection conn = open(HttpMethod.GET, url, null, from);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        from = 0;
                    }
                    long length = conn.getContentLengthLong();
                    File dir = file.getAbsoluteFile().getParentFile();
                    dir.mkdirs();
                    OutputStream out = new FileOutputStream(file, from > 0);
                    long current;
                    try {
                        current = copy(conn.getInputStream(), out, handler, length < 0 ? -1 : from + length, from);
                    } finally {
                        out.close();
                    }
                    if (handler.isCancelled()) {
                        return;
                    }
                    if (length < 0) {
                        handler.post(State.LOADING, null, current, current);
                    }
                    String disposition = conn.getHeaderField("Content-Disposition");
                    if (autoRename && disposition != null && disposition.contains("filename=")) {
                        String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
                        File renamed = new File(dir, name);
                        if (!renamed.exists() && file.renameTo(renamed)) {
                            file = renamed;
                        }
                    }
                    handler.post(State.SUCCESS, new ResponseInfo<File>(file), 0, 0);
                } catch (HttpException e) {
                    handler.post(State.FAILURE, e, 0, 0);
                } catch (Exception e) {
                    handler.post(State.FAILURE, new HttpException(e), 0, 0);
                }
            }
        });
        return handler;
    }

    private HttpURLConnection open(HttpMethod method, String url, RequestParams params, long rangeFrom)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(params == null ? url : params.buildUrl(url)).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(soTimeout);
        conn.setRequestMethod(method.name());
        String host = conn.getURL().getHost();
        if (cookieStore != null && cookieStore.cookieHeader(host) != null) {
            conn.setRequestProperty("Cookie", cookieStore.cookieHeader(host));
        }
        if (rangeFrom > 0) {
            conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
        }
        if (params != null && method != HttpMethod.GET) {
            params.writeBody(conn);
        }
        int code = conn.getResponseCode();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (cookieStore != null && "Set-Cookie".equalsIgnoreCase(header.getKey())) {
                cookieStore.save(host, header.getValue());
            }
        }
        if (code == 416) {
            throw new HttpException(code, "maybe the file has downloaded completely");
        }
        if (code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
        return conn;
    }

    /** Copies in to out, reporting progress when total is known (> 0); returns the bytes reached. */
    private static long copy(InputStream in, OutputStream out, HttpHandler<?> handler, long total, long current)
            throws Exception {
        try {
            byte[] buf = new byte[8192];
            long last = 0;
            for (int n; !handler.isCancelled() && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (total > 0 && (now - last >= PROGRESS_INTERVAL_MS || current == total)) {
                    handler.post(State.LOADING, null, total, current);
                    last = now;
                }
            }
            return current;
        } finally {
            in.close();
        }
    }
}
