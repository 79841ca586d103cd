package com.github.lzyzsd.jsbridge;

/** Stand-in for JsBridge's CallBackFunction: how a handler answers the page. */
public interface CallBackFunction {

    void onCallBack(String data);
}
