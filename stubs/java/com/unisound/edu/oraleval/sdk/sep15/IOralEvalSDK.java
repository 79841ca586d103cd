// Stand-in for the Unisound oral-evaluation SDK's IOralEvalSDK: one running evaluation and its callbacks.
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {

    /** Ends the recording; the result then arrives through ICallback.onStop. */
    void stop();

    enum EndReason { UserAction }

    /** The offline engine is not part of this stand-in, so this is always null. */
    class OfflineSDKError {
    }

    interface ICallback {
        void onAudioData(IOralEvalSDK sdk, byte[] data, int offset, int len);

        /** result is the result JSON, url where the recording (WAV) can be fetched. */
        void onStop(IOralEvalSDK sdk, String result, boolean offline, String url, EndReason reason);

        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);
    }
}
