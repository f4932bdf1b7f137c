// Stand-in for the Alibaba OSS Android SDK's object handle OSSData: uploads the bytes set by
// setData(data, type) with uploadInBackground(listener), downloads the object with
// getInBackground(listener), each in the background, reporting progress, then success or failure, to the listener on that thread.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class OSSData {
	private static final int CHUNK = 8 * 1024;

	private final OSSService service;
	private final String bucketName;
	private final String objectKey;
	private byte[] data;
	private String contentType;

	public OSSData(OSSService service, String bucketName, String objectKey) {
		this.service = service;
		this.bucketName = bucketName;
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	/** 上传 */
	public void uploadInBackground(final SaveCallback listener) {
		service.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = service.open("PUT", bucketName, objectKey, contentType);
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					for (int sent = 0; sent < data.length; ) {
						int n = Math.min(CHUNK, data.length - sent);
						out.write(data, sent, n);
						sent += n;
						listener.onProgress(objectKey, sent, data.length);
					}
					out.close();
					int status = conn.getResponseCode();
					if (status / 100 == 2) {
						listener.onSuccess(objectKey);
					} else {
						listener.onFailure(objectKey, new OSSException("upload " + objectKey + ": HTTP " + status));
					}
				} catch (Exception e) {
					listener.onFailure(objectKey, new OSSException("upload " + objectKey + ": " + e, e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** 下载 */
	public void getInBackground(final GetBytesCallback listener) {
		service.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = service.open("GET", bucketName, objectKey, null);
					int status = conn.getResponseCode();
					if (status / 100 != 2) {
						listener.onFailure(objectKey, new OSSException("download " + objectKey + ": HTTP " + status));
						return;
					}
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[CHUNK];
					for (int n; (n = in.read(buffer)) != -1; ) {
						bytes.write(buffer, 0, n);
						listener.onProgress(objectKey, bytes.size(), total);
					}
					in.close();
					listener.onSuccess(objectKey, bytes.toByteArray());
				} catch (Exception e) {
					listener.onFailure(objectKey, new OSSException("download " + objectKey + ": " + e, e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
