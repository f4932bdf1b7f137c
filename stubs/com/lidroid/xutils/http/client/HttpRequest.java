// Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest: an Apache request of the given
// method and url.
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;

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

	/** The request's parameters; HttpHelper passes none, and they have nothing to call. */
	public void setRequestParams(RequestParams params) {
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
