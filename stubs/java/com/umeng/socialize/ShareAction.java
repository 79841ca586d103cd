package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng share's ShareAction. No share platform is reached from here: share() fetches
 * the shared page as the platform would to build its link card, keeps what was shared in
 * {@link #shared}, and reports to the listener on the main thread: onStart, then onResult when the
 * page answered 200, else onError.
 */
public class ShareAction {

    /** Every share that reached its platform, in order. */
    public static final List<ShareAction> shared = new ArrayList<ShareAction>();

    public UMWeb media;
    public SHARE_MEDIA platform;
    private UMShareListener listener;

    /**
     * The activity is ignored here, whereas Umeng's ShareAction uses it to open the chosen
     * platform's share screen.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(media.url).openConnection();
                    int status = c.getResponseCode();
                    c.disconnect();
                    if (status != 200) {
                        error = new IOException("share page answered " + status);
                    }
                } catch (IOException e) {
                    error = e;
                }
                final Throwable result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            shared.add(ShareAction.this);
                        }
                        if (listener == null) {
                            return;
                        }
                        listener.onStart(platform);
                        if (result == null) {
                            listener.onResult(platform);
                        } else {
                            listener.onError(platform, result);
                        }
                    }
                });
            }
        }).start();
    }
}
