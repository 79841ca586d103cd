/*
 * Sends HTTP requests through a shared xUtils HttpUtils client and also opens plain
 * HttpURLConnection GET streams. getInstence and getMyHttpUtils both replace the static client
 * with a new one on every call. Each new client gets 15-second connect and socket timeouts, a
 * cache expiry of 500, UTF-8 response text and a cleared preference-backed cookie store. sendHttp
 * rebuilds the client each time, dismisses a progress dialog and reports failures by toast. The
 * instance send reuses whatever static client exists and returns results, with a caller tag,
 * through a weakly held callback. getInputStream does not use the shared client.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.util.Log;

import com.zalrino.sunnytask.callback.HttpUtilCallBack;
import com.zalrino.sunnytask.callback.MyRequestCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class MyHttpUtils
{
    /**
     * Lazily created wrapper instance. Once set, it is never reset, so every caller shares the
     * same object.
     */
    public static MyHttpUtils myHttpUtils;
    /**
     * Shared by all methods. It is overwritten by every getInstence or getMyHttpUtils call, so a
     * client built earlier is replaced, not reused.
     */
    public static HttpUtils client;

    /**
     * Builds and returns a new client on every call, not a cached one. The cookie store is cleared
     * each time, so cookies stored from earlier responses are not carried into later requests.
     */
    public static synchronized HttpUtils getInstence(Context context)
    {
        if (myHttpUtils == null)
        {
            myHttpUtils = new MyHttpUtils();
        }
        // 15 * 1000 = 15000 ms is the connection timeout, and configSoTimeout gives socket reads
        // the same limit.
        client = new HttpUtils(15 * 1000);
        client.configSoTimeout(15 * 1000);
        client.configCurrentHttpCacheExpiry(500);

        client.configResponseTextCharset("UTF-8");

        PreferencesCookieStore cookieStore = new PreferencesCookieStore(context);
        cookieStore.clear();
        client.configCookieStore(cookieStore);

        return client;
    }

    /**
     * Does the same client setup as getInstence but returns the singleton wrapper, so its instance
     * send picks up the freshly built static client.
     */
    public static synchronized MyHttpUtils getMyHttpUtils(Context context)
    {
        if (myHttpUtils == null)
        {
            myHttpUtils = new MyHttpUtils();
        }
        client = new HttpUtils(15 * 1000);
        client.configSoTimeout(15 * 1000);
        client.configResponseTextCharset("UTF-8");
        client.configCurrentHttpCacheExpiry(500);

        PreferencesCookieStore cookieStore = new PreferencesCookieStore(context);
        cookieStore.clear();
        client.configCookieStore(cookieStore);

        return myHttpUtils;
    }

    /**
     * Always sends a POST. The dialog is dismissed first on both outcomes, so it must not be null.
     * Failures never reach httpUtilCallBack, and only a success passes on the raw response string.
     */
    public static void sendHttp(final MyProgressDialog dialog, final Context context, String url,
        RequestParams params, final HttpUtilCallBack httpUtilCallBack)
    {
        client =MyHttpUtils.getInstence(context);
        if (client != null)
        {
            client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
            {
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    dialog.dismiss();
                    // Only the cause of the HttpException is checked. Any other cause, including
                    // none, falls through to the general failure toast.
                    if (error.getCause() instanceof SocketTimeoutException)
                    {
                        Toast_Util.ToastTisString(context, "网络连接超时");
                    }
                    else
                    {
                        Toast_Util.ToastTisString(context, "网络连接失败");
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    dialog.dismiss();
                    httpUtilCallBack.onSuccess(responseInfo.result);
                }
            });
        }
        else
        {
            Toast_Util.ToastTisString(context, "网络连接失败，请重试");
        }
    }

    /*
     回调通过弱引用持有
     */
    public void send(Context context, String url, RequestParams params, final String tag,
        final MyRequestCallBack myRequestCallBack)
    {
        // Builds a client only when none exists yet. Unlike sendHttp, later calls reuse the
        // current client and its cookies instead of clearing them.
        if (client == null)
        {
            client = MyHttpUtils.getInstence(context);
        }
        if (client != null)
        {
            // The callback is held only weakly, so if nothing else references it when the response
            // arrives, the result is dropped without notice. The tag is returned unchanged, so one
            // callback can tell several requests apart.
            final WeakReference<MyRequestCallBack> requestReference = new WeakReference<MyRequestCallBack>(myRequestCallBack);
            client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
            {
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    MyRequestCallBack callBack = requestReference.get();
                    if (callBack != null)
                    {
                        callBack.onFail(error, msg, tag);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    MyRequestCallBack callBack = requestReference.get();
                    if (callBack != null)
                    {
                        callBack.onSuccess(responseInfo.result, tag);
                    }
                }
            });
        }
        else
        {
            Toast_Util.ToastTisString(context, "网络连接失败，请重试");
        }
    }

    /**
     * Runs a synchronous GET on the calling thread, with a 3000 ms connect timeout and no read
     * timeout set. It returns the body stream only for status 200 or 202. Any other status, or a
     * malformed URL (printed and swallowed), returns null, while other I/O errors propagate as
     * IOException. The caller owns the returned stream and must close it.
     */
    public static InputStream getInputStream(String urlstring)
        throws IOException
    {
        InputStream inputStream = null;
        try
        {
            URL url = new URL(urlstring);
            if (url != null)
            {
                Log.e("http_plst======", "===2222222======");
                HttpURLConnection urlcon = (HttpURLConnection)url.openConnection();
                urlcon.setConnectTimeout(3000);
                urlcon.setRequestMethod("GET");
                urlcon.setDoInput(true);

                int red = urlcon.getResponseCode();
                Log.e("http======", red + "=========");
                if (red == 200 || red == 202)
                {
                    inputStream = urlcon.getInputStream();
                }
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        Log.e("http——Post======", "===inputStream：" + inputStream);
        return inputStream;
    }
}
