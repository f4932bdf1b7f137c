/*
 * Wraps the OSS SDK: init configures the shared OSSService and picks the bucket, and the upload
 * and download helpers build OSSData objects against that bucket. init has to run before the other
 * methods, since this class assigns ossService and ossClient only there. asyncDownload posts each
 * callback to the UI thread, uploadFile calls its listener directly, and downloadIcon only saves
 * into the icon directory.
 */
package com.galbenix.gq.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.galbenix.gq.listener.OssTransferListener;
import com.galbenix.gq.listener.OssUploadListener;

public class OssUtils {
	private static OSSService ossService;

	private static String accessKeyId= "YOUR_ACCESS_KEY_ID";
	private static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
	private static String bucketName = "YOUR_BUCKET_NAME";
	private static OSSBucket ossClient;

	/**
	 * Can run more than once (loadStoreBitmap calls it before each icon download); each call
	 * reapplies every setting and replaces ossClient.
	 */
	public static void init(Context ctx){
		//首先初始化Service    
		ossService = OSSService.getService();
		ossService.setApplicationContext(ctx);
		String endPoint="oss-cn-hangzhou.aliyuncs.com";
		ossService.setGlobalDefaultHostId(endPoint);
		ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
		ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
		// Signs each request with the access key pair over a string of method, MD5, content type
		// and date, each followed by a newline, then the OSS headers and resource.
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String method, String md5, String type, String date,
					String ossHeaders, String resource) {
				String content = method + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(accessKeyId,
						accessKeySecret, content);
			}});
		// Sets the SDK's standard time from the device clock, turning milliseconds into whole
		// epoch seconds by integer division.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

		//可选字段

		ClientConfiguration conf = new ClientConfiguration();
		// Timeouts are in milliseconds, so 30 * 1000 is 30 seconds for both connecting and socket
		// reads.
		conf.setConnectTimeout(30 * 1000); // 连接超时
		conf.setSocketTimeout(30 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setLogToFile(false); // 是否输出log到文件

		ossService.setClientConfiguration(conf);

		ossClient = ossService.getOssBucket(bucketName);
	}




	/**
	 * 将文本上传到指定位置
	 * @param fileBuffer
	 * @param filePath
	 * @param listener
	 */
	public static void uploadFile(byte[] fileBuffer,String filePath,
			final OssUploadListener listener){
		// Uploads fileBuffer to the filePath key with content type text/plain whatever the data
		// is. The listener is used without a null check, and on success it is notified before the
		// log line.
		OSSData upload = ossService.getOssData(ossClient, filePath);
		upload.setData(fileBuffer, "text/plain");
		upload.uploadInBackground(new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				listener.onSuccess(objectKey);
				LogUtils.verbose("OssUtil", "[onSuccess] - " + objectKey + " upload success!");
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				listener.onProgress(objectKey, byteCount, totalSize);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				listener.onFailure(objectKey, ossException);
				// 请求异常
				LogUtils.verbose("OssUtil", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
			}
		});
	}

	

	
	/**
	 * Fetches objectKey and saves the bytes as fileName in the icon directory; failures are only
	 * logged and the save result is not checked.
	 */
	public static void downloadIcon(String objectKey,final String fileName){
		OSSData download = ossService.getOssData(ossClient, objectKey);

		download.getInBackground(new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] data) {
				Log.d("OssUtil", "[onSuccess] - " + objectKey + " length: " + data.length);
				FileUtils.saveIcon(data,fileName);
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				// 请求异常
				Log.e("OssUtil", "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
			}

		});
	}
	
	/**
	 * Fetches objectKey and forwards success, progress and failure to listener, each posted to the
	 * UI thread through ToastUtil so listeners can touch views. With a null listener the download
	 * still runs and is only logged.
	 */
	public static void asyncDownload(String objectKey,final String fileName, final OssTransferListener listener){
		Log.v("asyncGetData", "filePath="+objectKey);
		OSSData download = ossService.getOssData(ossClient, objectKey);

		download.getInBackground(new GetBytesCallback() {
			@Override
			public void onSuccess(final String objectKey, final byte[] data) {
				Log.d("OssUtil", "[onSuccess] - " + objectKey + " length: " + data.length);
				if (listener != null)
					ToastUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							listener.onSuccess(objectKey, data);
						}
					});
				
			}

			@Override
			public void onProgress(final String objectKey,final int byteCount,final int totalSize) {
				if (listener != null)
					ToastUtil.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listener.onProgress(objectKey, byteCount, totalSize);
						}
					});

			}

			@Override
			public void onFailure(final String objectKey, final OSSException ossException) {
				// 请求异常
				Log.e("OssUtil", "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
				if (listener != null)
					ToastUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							listener.onFailure(objectKey, ossException);
						}
					});
			}

		});
	}

}
