/*
 * Fire-and-forget HTTP helpers: GET puts each map entry in the query string and POST puts it in
 * the form body, then both go through one private sender that adapts the xUtils callback to
 * NetworkCallBack. Calls return at once and the result arrives later through the callback.
 */
package com.zalrino.sunnytask.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalrino.sunnytask.callback.NetworkCallBack;

import java.util.Map;

/**
 * Sends a request with the map as query (GET) or form (POST) parameters and hands the reply text
 * to the callback.
 */
public class XUtilsNetwork {

    public static void doGetRequest(String url, Map<String, Object> map, NetworkCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // String.valueOf turns a null value into the text "null" and a number into its decimal
            // text.
            params.addQueryStringParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        send(HttpRequest.HttpMethod.GET, url, params, callBack);
    }

    public static void doPostRequest(String url, Map<String, Object> map, NetworkCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            params.addBodyParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    private static void send(HttpRequest.HttpMethod method, String url, RequestParams params, final NetworkCallBack<String> callBack) {
        // A new HttpUtils with a 15-second timeout is made for each request, so requests share no
        // client state.
        new HttpUtils(15 * 1000).send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only the body text is passed on; status code and headers are dropped.
                callBack.onSuccess(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The HttpException itself is dropped, so callers only get the message text.
                callBack.onFailure(msg);
            }
        });
    }
}
