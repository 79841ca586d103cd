package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge's DefaultHandler, which takes the page's messages sent without a handler
 * name. It has no work to do with them and answers with an empty reply.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // Empty here; JsBridge's DefaultHandler replies with a fixed non-empty text.
        function.onCallBack("");
    }
}
