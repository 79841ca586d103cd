/*
 * Generic outcome callback with a typed result on success or an error string on failure.
 */
package com.zalrino.sunnytask.callback;

/**
 * Result of an XUtilsNetwork request, on the main thread: the reply text or the error message.
 */
public interface NetworkCallBack<T> {
    void onSuccess(T t);

    void onFailure(String error);
}
