package com.alibaba.sdk.android.oss.app.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.IOException;

/**
 * Stand-in for the maker's OSS upload callback: progress in bytes, success with the URL the file
 * is served on (fileId), or failure (a server's refusal as ServiceException, a file or network
 * fault as IOException).
 */
public interface PutObjectCallback {

    void onProgress(PutObjectRequest request, long currentSize, long totalSize);

    void onSuccess(PutObjectRequest request, PutObjectResult result, String fileId);

    void onFailure(ClientException clientException, ServiceException serviceException, IOException e);
}
