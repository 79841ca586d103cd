package com.alibaba.sdk.android.oss.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.app.callback.PutObjectCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's Aliyun OSS upload wrapper. A video is sent by HTTP PUT to
 * http://oss.tasks.example/<objectKey> (the stand-in server keeps it and serves it at that URL) on
 * a background thread; progress, success (with that URL) and failure reach the callback on the
 * main thread. The object key is <folder><stuTaskId>/<userId>/<questionId>_<time><extension>.
 * With no network the upload fails at once with a ClientException.
 */
public class PutObject {

    private static final String HOST = "oss.tasks.example";

    private final Context context;
    private final String folder;
    private final PutObjectCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PutObject(Context context, String folder, PutObjectCallback callback) {
        this.context = context;
        this.folder = folder;
        this.callback = callback;
    }

    public void UploadVedioFile(String stuTaskId, String userId, String questionId, String filePath) {
        final File file = new File(filePath);
        int dot = file.getName().lastIndexOf('.');
        String key = folder + stuTaskId + "/" + userId + "/" + questionId + "_" + System.currentTimeMillis()
                + (dot < 0 ? "" : file.getName().substring(dot));
        final String url = "http://" + HOST + "/" + key;
        final PutObjectRequest request = new PutObjectRequest(HOST, key, filePath);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ClientException("network unavailable"), null, null);
                }
            });
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(file.length());
                    InputStream in = new FileInputStream(file);
                    OutputStream out = conn.getOutputStream();
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final long sent = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(request, sent, file.length());
                            }
                        });
                    }
                    in.close();
                    out.close();
                    final int code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        final PutObjectResult result = new PutObjectResult();
                        result.setStatusCode(code);
                        result.setETag(conn.getHeaderField("ETag"));
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(request, result, url);
                            }
                        });
                    } else {
                        final ServiceException refused = new ServiceException(code, conn.getResponseMessage(), null, null, HOST, null);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(null, refused, null);
                            }
                        });
                    }
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(null, null, e);
                        }
                    });
                }
            }
        }.start();
    }
}
