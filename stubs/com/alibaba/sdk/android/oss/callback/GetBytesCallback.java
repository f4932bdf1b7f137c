// Stand-in for the Alibaba OSS Android SDK's download callback GetBytesCallback: success with
// the object's bytes, progress in bytes read of the total, or failure. Called on the transfer's
// thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetBytesCallback {

	void onSuccess(String objectKey, byte[] data);

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);
}
