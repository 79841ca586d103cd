package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for videocache's HttpProxyCacheServer. Instead of a local proxy it fetches each URL
 * asked for into a cache folder in the background, telling the URL's CacheListeners the percent
 * fetched on the main thread. getProxyUrl gives the cached file's URL once the whole file is there,
 * and the original URL until then.
 */
public class HttpProxyCacheServer {

    private final File dir;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new HashMap<String, List<CacheListener>>();
    private final Set<String> fetching = new HashSet<String>();

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        if (!listeners.containsKey(url)) {
            listeners.put(url, new ArrayList<CacheListener>());
        }
        listeners.get(url).add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            while (list.remove(listener)) {
            }
        }
    }

    public boolean isCached(String url) {
        return file(url).exists();
    }

    /**
     * Unlike the library, whose proxy URL lets the player stream while the file is cached, this
     * returns the original URL until the whole file is cached, so the player reads from the
     * network while a separate download runs.
     */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(file(url)).toString();
        }
        fetch(url);
        return url;
    }

    private File file(String url) {
        // The library's default names cache files by an MD5 hash of the URL and trims the folder
        // to a total size; this names them by a name-based UUID and never trims the folder.
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }

    private synchronized void fetch(final String url) {
        if (!fetching.add(url)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                File part = new File(dir, file(url).getName() + ".download");
                try {
                    dir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int percent = 0;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0 && done < total && done * 100 / total > percent) {
                            percent = (int) (done * 100 / total);
                            report(url, part, percent);
                        }
                    }
                    out.close();
                    in.close();
                    if (part.renameTo(file(url))) {
                        report(url, file(url), 100);
                    }
                } catch (IOException e) {
                    part.delete();
                }
                synchronized (HttpProxyCacheServer.this) {
                    fetching.remove(url);
                }
            }
        }.start();
    }

    private void report(final String url, final File file, final int percent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> list = new ArrayList<CacheListener>();
                synchronized (HttpProxyCacheServer.this) {
                    if (listeners.containsKey(url)) {
                        list.addAll(listeners.get(url));
                    }
                }
                for (CacheListener l : list) {
                    l.onCacheAvailable(file, url, percent);
                }
            }
        });
    }
}
