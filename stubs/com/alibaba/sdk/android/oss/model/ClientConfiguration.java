// Stand-in for the Alibaba OSS Android SDK's client settings ClientConfiguration: timeouts in
// milliseconds, the most transfers at once, and whether to log to a file.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
	private int connectTimeout = 30 * 1000;
	private int socketTimeout = 30 * 1000;
	private int maxConcurrentRequest = 5;
	private boolean logToFile;

	/** 连接超时 */
	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}

	/** socket超时 */
	public void setSocketTimeout(int millis) {
		socketTimeout = millis;
	}

	/** 最大并发请求数 */
	public void setMaxConcurrentRequest(int count) {
		maxConcurrentRequest = count;
	}

	/** 是否输出log到文件 */
	public void setLogToFile(boolean enabled) {
		// Kept but never read, so no log file is written, unlike the SDK.
		logToFile = enabled;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getMaxConcurrentRequest() {
		return maxConcurrentRequest;
	}
}
