// Stand-in for xUtils' synchronous response (scrambled name com.lidroid.xutils.http.d): what
// e.a(request) answers, the Apache response of the request.
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;

public class d {

	public final HttpResponse response;

	d(HttpResponse response) {
		this.response = response;
	}
}
