// Stand-in for xUtils' com.lidroid.xutils.http.callback.HttpRedirectHandler, which a synchronous
// request can be given to follow redirects its own way. HttpHelper only ever passes null, so it has
// no members.
package com.lidroid.xutils.http.callback;

public interface HttpRedirectHandler {
}
