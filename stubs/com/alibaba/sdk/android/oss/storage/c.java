// Stand-in for the Alibaba OSS Android SDK's bucket handle (scrambled name storage.c).
package com.alibaba.sdk.android.oss.storage;

public class c {
	private final String bucketName;

	public c(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
