// Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest: an Apache request of the given
// method and url.
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.b;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpRequest extends HttpRequestBase {

	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String uri) {
		this.method = method;
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return method.toString();
	}

	/** The request's callback; HttpHelper passes none, and b has nothing to call. */
	public void a(b callBack) {
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
