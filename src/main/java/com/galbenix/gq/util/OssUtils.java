package com.galbenix.gq.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.b_2;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.galbenix.gq.listener.OssTransferListener;
import com.galbenix.gq.listener.OssUploadListener;

/**
 * Holds one shared service and bucket client, both set by init. The upload and download calls need
 * init to have run first.
 */
public class OssUtils {
	private static b_2 ossService;

	private static String accessKeyId= "YOUR_ACCESS_KEY_ID";
	private static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
	private static String bucketName = "YOUR_BUCKET_NAME";
	private static com.alibaba.sdk.android.oss.storage.c ossClient;

	/**
	 * ImageUtils calls init again before each brand-icon download, which replaces ossService and
	 * ossClient every time.
	 */
	public static void init(Context ctx){
		//首先初始化Service    
		ossService = b_2.a();
		ossService.a(ctx);
		String endPoint="oss-cn-hangzhou.aliyuncs.com";
		ossService.b(endPoint);
		ossService.a(AccessControlList.PRIVATE);
		ossService.a(AuthenticationType.ORIGIN_AKSK);
		ossService.a(new com.alibaba.sdk.android.oss.model.j() {
			@Override
			public String a(String method, String md5, String type, String date,
					String ossHeaders, String resource) {
				// Method, MD5, content type and date each end with a newline. The headers run
				// straight into the resource, so each header line must carry its own trailing
				// newline.
				String content = method + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return com.alibaba.sdk.android.oss.b.b.a(accessKeyId,
						accessKeySecret, content);
			}});
		ossService.a(System.currentTimeMillis() / 1000);

		//可选字段

		com.alibaba.sdk.android.oss.model.a conf = new com.alibaba.sdk.android.oss.model.a();
		conf.a(30 * 1000); // 连接超时
		conf.b(30 * 1000); // socket超时
		conf.c(5); // 最大并发请求数
		conf.a(false); // 是否输出log到文件

		ossService.a(conf);

		ossClient = ossService.a(bucketName);
	}




	/**
	 * 将文本上传到指定位置
	 * @param fileBuffer
	 * @param filePath
	 * @param listener
	 */
	public static void uploadFile(byte[] fileBuffer,String filePath,
			final OssUploadListener listener){
		// Fails if init has not run yet, because ossService is still null.
		com.alibaba.sdk.android.oss.storage.d upload = ossService.a(ossClient, filePath);
		// The content type is always text/plain, whatever the bytes are.
		upload.a(fileBuffer, "text/plain");
		upload.a(new com.alibaba.sdk.android.oss.a.h() {
			@Override
			public void a(String objectKey) {
				// The listener is called directly rather than posted to the UI thread, unlike in
				// asyncDownload.
				listener.onSuccess(objectKey);
				LogUtils.verbose("OssUtil", "[onSuccess] - " + objectKey + " upload success!");
			}

			@Override
			public void a(String objectKey, int byteCount, int totalSize) {
				listener.onProgress(objectKey, byteCount, totalSize);
			}

			@Override
			public void a(String objectKey, OSSException ossException) {
				listener.onFailure(objectKey, ossException);
				// 请求异常
				LogUtils.verbose("OssUtil", "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
			}
		});
	}

	

	
	/**
	 * Saves straight into the icon directory. There is no caller callback, so a failure is only
	 * logged.
	 */
	public static void downloadIcon(String objectKey,final String fileName){
		com.alibaba.sdk.android.oss.storage.d download = ossService.a(ossClient, objectKey);

		download.b(new com.alibaba.sdk.android.oss.a.b() {
			@Override
			public void a(String objectKey, byte[] data) {
				Log.d("OssUtil", "[onSuccess] - " + objectKey + " length: " + data.length);
				FileUtils.saveIcon(data,fileName);
			}

			@Override
			public void a(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void a(String objectKey, OSSException ossException) {
				// 请求异常
				Log.e("OssUtil", "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
			}

		});
	}
	
	/**
	 * Every callback is posted to the UI thread. A null listener is allowed and only skips those
	 * calls.
	 */
	public static void asyncDownload(String objectKey,final String fileName, final OssTransferListener listener){
		Log.v("asyncGetData", "filePath="+objectKey);
		com.alibaba.sdk.android.oss.storage.d download = ossService.a(ossClient, objectKey);

		download.b(new com.alibaba.sdk.android.oss.a.b() {
			@Override
			public void a(final String objectKey, final byte[] data) {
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
			public void a(final String objectKey,final int byteCount,final int totalSize) {
				if (listener != null)
					ToastUtil.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listener.onProgress(objectKey, byteCount, totalSize);
						}
					});

			}

			@Override
			public void a(final String objectKey, final OSSException ossException) {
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
