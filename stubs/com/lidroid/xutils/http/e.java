// Stand-in for xUtils' synchronous request runner (scrambled name com.lidroid.xutils.http.e): runs
// a request with the client and context it is given and answers its response.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.a.c;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class e {

	private final AbstractHttpClient client;
	private final HttpContext context;
	private int timeout;

	/** The charset is for reading the response text, which the holder leaves to its reader. */
	public e(AbstractHttpClient client, HttpContext context, String charset) {
		this.client = client;
		this.context = context;
	}

	/** Connect and read timeout of the requests run, in milliseconds (0: the client's own). */
	public void a(long timeout) {
		this.timeout = (int) timeout;
	}

	/** HttpHelper passes none, and c has nothing to call. */
	public void a(c handler) {
	}

	/** A request that fails to run throws, unchecked, with the cause. */
	public d a(HttpRequest request) {
		if (timeout > 0) {
			HttpConnectionParams.setConnectionTimeout(request.getParams(), timeout);
			HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
		}
		try {
			return new d(client.execute(request, context));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
}
