// Stand-in for the Alibaba OSS Android SDK's upload callback (scrambled name a.h): success with the
// object key, progress in bytes sent of the total, or failure. Called on the transfer's thread.
package com.alibaba.sdk.android.oss.a;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface h {

	void a(String objectKey);

	void a(String objectKey, int byteCount, int totalSize);

	void a(String objectKey, OSSException ossException);
}
