package com.github.lzyzsd.jsbridge;

/** Stand-in for JsBridge's BridgeHandler: Java code the page calls by name, with its data. */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
