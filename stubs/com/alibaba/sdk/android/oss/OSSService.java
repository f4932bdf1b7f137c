// Stand-in for the Alibaba OSS Android SDK's service OSSService: one shared instance
// keeping the endpoint, signing, clock offset and client settings, and handing out bucket and
// object handles. Objects travel over plain HTTP to http://<endpoint>/oss/<bucket>/<key>; the
// system property gq.oss.endpoint maps the endpoint the app passes (e.g. to 127.0.0.1:2337, the
// API stand-in's object store).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OSSService {
	private static OSSService service;

	private Context context;
	private String endpoint;
	private AccessControlList acl;
	private AuthenticationType authenticationType;
	private TokenGenerator tokenGenerator;
	private long clockOffset;
	private ClientConfiguration conf = new ClientConfiguration();
	private ExecutorService executor;

	public static synchronized OSSService getService() {
		if (service == null) {
			service = new OSSService();
		}
		return service;
	}

	public void setApplicationContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public void setGlobalDefaultHostId(String endPoint) {
		endpoint = System.getProperty("gq.oss.endpoint", endPoint);
	}

	public void setGlobalDefaultACL(AccessControlList accessControlList) {
		acl = accessControlList;
	}

	public void setAuthenticationType(AuthenticationType type) {
		authenticationType = type;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		tokenGenerator = generator;
	}

	/** The server's time in seconds; the Date of each request follows it. */
	public void setCustomStandardTimeWithEpochSec(long serverTimeSeconds) {
		clockOffset = serverTimeSeconds * 1000 - System.currentTimeMillis();
	}

	public void setClientConfiguration(ClientConfiguration configuration) {
		conf = configuration;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(this, bucket.getBucketName(), objectKey);
	}

	/** Runs a transfer on the service's threads, at most the configured number at once. */
	public synchronized void execute(Runnable transfer) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(Math.max(1, conf.getMaxConcurrentRequest()), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "oss-transfer");
					t.setDaemon(true);
					return t;
				}
			});
		}
		executor.execute(transfer);
	}

	/** Opens a signed request for the object: Date and Authorization headers, configured timeouts. */
	public HttpURLConnection open(String method, String bucketName, String objectKey, String contentType) throws Exception {
		String resource = "/" + bucketName + "/" + objectKey;
		URL url = new URL("http://" + endpoint + "/oss/" + URLEncoder.encode(bucketName, "UTF-8") + "/"
				+ URLEncoder.encode(objectKey, "UTF-8").replace("%2F", "/").replace("+", "%20"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(conf.getConnectTimeout());
		conn.setReadTimeout(conf.getSocketTimeout());
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date(System.currentTimeMillis() + clockOffset));
		String type = contentType == null ? "" : contentType;
		conn.setRequestProperty("Date", date);
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		if (authenticationType == AuthenticationType.ORIGIN_AKSK && tokenGenerator != null) {
			conn.setRequestProperty("Authorization", tokenGenerator.generateToken(method, "", type, date, "", resource));
		}
		return conn;
	}
}
