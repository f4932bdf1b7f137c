// Stand-in for xUtils' synchronous request runner, com.lidroid.xutils.http.SyncHttpHandler: runs
// a request with the client and context it is given and answers its response. It keeps no cache.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.HttpRedirectHandler;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class SyncHttpHandler {

	private final AbstractHttpClient client;
	private final HttpContext context;

	/** The charset is for reading the response text, which the holder leaves to its reader. */
	public SyncHttpHandler(AbstractHttpClient client, HttpContext context, String charset) {
		this.client = client;
		this.context = context;
	}

	/** How long a cached answer stays fresh, in milliseconds; with no cache here, nothing is kept. */
	public void setExpiry(long expiry) {
	}

	/** HttpHelper passes none, and the handler has nothing to call. */
	public void setHttpRedirectHandler(HttpRedirectHandler handler) {
	}

	/** A request that fails to run throws, unchecked, with the cause. */
	public ResponseStream sendRequest(HttpRequest request) {
		try {
			return new ResponseStream(client.execute(request, context));
		} catch (IOException ex) {
			// xUtils' sendRequest reports a failed request with its own checked HttpException
			// instead.
			throw new RuntimeException(ex);
		}
	}
}
