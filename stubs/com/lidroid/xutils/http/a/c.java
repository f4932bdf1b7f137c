// Stand-in for a handler that xUtils' request runner can be given (scrambled name
// com.lidroid.xutils.http.a.c). HttpHelper only ever passes null, so it has no members.
package com.lidroid.xutils.http.a;

public interface c {
}
