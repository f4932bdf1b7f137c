// Stand-in for xUtils' synchronous response, com.lidroid.xutils.http.ResponseStream: what
// SyncHttpHandler.sendRequest answers, the Apache response of the request.
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;

public class ResponseStream {

	public final HttpResponse response;

	ResponseStream(HttpResponse response) {
		this.response = response;
	}
}
