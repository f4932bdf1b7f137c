// Stand-in for the Alibaba OSS Android SDK's token generator (scrambled name model.j): given the
// parts of a request to sign, it returns the value of its Authorization header.
package com.alibaba.sdk.android.oss.model;

public interface j {

	String a(String method, String md5, String type, String date, String ossHeaders, String resource);
}
