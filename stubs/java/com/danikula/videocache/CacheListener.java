package com.danikula.videocache;

import java.io.File;

/** Stand-in for videocache's CacheListener: how much of a URL's file has been cached so far. */
public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
