// Stand-in for the Alibaba OSS Android SDK's upload callback SaveCallback: success with the
// object key, progress in bytes sent of the total, or failure. Called on the transfer's thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

	void onSuccess(String objectKey);

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);
}
