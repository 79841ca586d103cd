// Stand-in for xUtils 2's HttpHandler: the handle of one running request. It holds the
// request's state and delivers the callbacks on the main thread; cancel() stops delivery.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {
    public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        cancelled = true;
        state = State.CANCELLED;
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    /**
     * Called by HttpUtils' worker: moves to state and hands the matching callback to the main
     * thread. arg is the ResponseInfo (SUCCESS) or the HttpException (FAILURE).
     */
    @SuppressWarnings("unchecked")
    public void post(final State s, final Object arg, final long total, final long current) {
        if (cancelled) {
            return;
        }
        state = s;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                switch (s) {
                    case STARTED:
                        callBack.onStart();
                        break;
                    case LOADING:
                        callBack.onLoading(total, current, false);
                        break;
                    case SUCCESS:
                        callBack.onSuccess((ResponseInfo<T>) arg);
                        break;
                    default:
                        HttpException e = (HttpException) arg;
                        callBack.onFailure(e, e.getMessage());
                }
            }
        });
    }
}
