// Stand-in for the Alibaba OSS Android SDK's OSSException: why a transfer of an object failed
// (the server's status and answer, or the I/O error underneath).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(String message) {
		super(message);
	}

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
