// Stand-in for xUtils' request callback (scrambled name com.lidroid.xutils.http.b). HttpHelper
// only ever passes null, so it has no members.
package com.lidroid.xutils.http;

public interface b {
}
