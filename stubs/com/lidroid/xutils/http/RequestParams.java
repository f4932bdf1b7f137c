// Stand-in for xUtils' com.lidroid.xutils.http.RequestParams, a request's extra parameters.
// HttpHelper only ever passes null, so it has no members.
package com.lidroid.xutils.http;

public class RequestParams {
}
