/*
 * Callbacks for an OSS upload: progress and failure are keyed by object key, and success delivers
 * a URL string.
 */
package com.galbenix.gq.listener;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface OssUploadListener {

    void onSuccess(final String url);

    void onProgress(final String objectKey, final int byteCount, final int totalSize);

    void onFailure(final String objectKey, final OSSException oe);

}
