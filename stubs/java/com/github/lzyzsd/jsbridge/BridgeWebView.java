package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JsBridge's BridgeWebView: a WebView whose page calls Java handlers through the
 * object window.WebViewJavascriptBridge:
 *   WebViewJavascriptBridge.callHandler(name, data, callback)  runs the handler registered as name,
 *   WebViewJavascriptBridge.send(data, callback)               runs the default handler,
 * on the main thread. callback names a page function that gets the handler's answer ("" for none).
 */
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Unlike JsBridge, which injects its own script and passes messages through URL loads
        // caught by its WebViewClient, the page here reaches an injected Java object, and callback
        // is a page function's name rather than a function.
        addJavascriptInterface(new Bridge(), "WebViewJavascriptBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** The page's WebViewJavascriptBridge; its calls come on a WebView thread. */
    public class Bridge {

        @JavascriptInterface
        public void callHandler(String name, String data, String callback) {
            dispatch(handlers.get(name), data, callback);
        }

        @JavascriptInterface
        public void send(String data, String callback) {
            dispatch(defaultHandler, data, callback);
        }
    }

    private void dispatch(final BridgeHandler handler, final String data, final String callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String answer) {
                        if (callback != null && callback.length() > 0) {
                            evaluateJavascript(callback + "(" + JSONObject.quote(answer) + ")", null);
                        }
                    }
                });
            }
        });
    }
}
