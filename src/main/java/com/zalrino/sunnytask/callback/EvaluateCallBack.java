/*
 * Adapts the oral evaluation SDK's callback interface to a page's MyCallBack. Stop and error
 * events are re-posted to the given context's main looper so the page can touch views, while audio
 * data is forwarded at once on whatever thread the SDK calls from. Errors go through
 * VoiceEvaluate.onlineSDKError before the page hears of them.
 */
package com.zalrino.sunnytask.callback;

import android.content.Context;
import android.os.Handler;

import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.zalrino.sunnytask.utils.VoiceEvaluate;

/**
 * Passes the evaluation SDK's callbacks to a page. The result and errors are delivered on the
 * context's main thread, an error after its message is shown; audio chunks stay on the recording
 * thread.
 */
public class EvaluateCallBack implements IOralEvalSDK.ICallback {

    public interface MyCallBack {
        void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int offset, int len);

        void onStop(IOralEvalSDK iOralEvalSDK, String result, boolean offline, String url, IOralEvalSDK.EndReason endReason);

        void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError);
    }

    private final Context context;
    private final Handler mainHandler;
    private final MyCallBack callBack;

    public EvaluateCallBack(Context context, MyCallBack callBack) {
        this.context = context;
        // Bound to the context's main looper once, so every later post lands on the UI thread
        // whatever thread the SDK uses.
        this.mainHandler = new Handler(context.getMainLooper());
        this.callBack = callBack;
    }

    @Override
    public void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len) {
        // Forwarded synchronously, not posted, so the page must finish with the buffer before
        // returning and must not touch views here.
        callBack.onAudioData(sdk, data, offset, len);
    }

    @Override
    public void onStop(final IOralEvalSDK sdk, final String result, final boolean offline, final String url, final IOralEvalSDK.EndReason reason) {
        // The parameters are final so the Runnable can capture them; the page receives them
        // unchanged, only later and on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStop(sdk, result, offline, url, reason);
            }
        });
    }

    @Override
    public void onError(final IOralEvalSDK sdk, final SDKError error, final IOralEvalSDK.OfflineSDKError offlineError) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The online error is reported first, then the page callback runs; offlineError is
                // passed through without being reported.
                VoiceEvaluate.onlineSDKError(context, error);
                callBack.onError(sdk, error, offlineError);
            }
        });
    }
}
