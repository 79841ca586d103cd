/*
 * Callbacks for one unit download: zipping progress and result, failure, network result, click and
 * completion.
 */
package com.zalrino.sunnytask.callback;

/**
 * 单元下载回调
 */
public interface UnitDownLoadCallBack {

    void onZipSuccess();

    void onZipfail(String error);

    void onZiping();

    void onFail();
    void onEnd(boolean isSuccess);

    void onClick();

    void onNet(boolean isSuccess);
}
