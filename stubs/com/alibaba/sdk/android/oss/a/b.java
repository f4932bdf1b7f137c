// Stand-in for the Alibaba OSS Android SDK's download callback (scrambled name a.b): success with
// the object's bytes, progress in bytes read of the total, or failure. Called on the transfer's
// thread.
package com.alibaba.sdk.android.oss.a;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface b {

	void a(String objectKey, byte[] data);

	void a(String objectKey, int byteCount, int totalSize);

	void a(String objectKey, OSSException ossException);
}
