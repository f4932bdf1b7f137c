// Stand-in for the Alibaba OSS Android SDK's token generator TokenGenerator: given the
// parts of a request to sign, it returns the value of its Authorization header.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

	String generateToken(String method, String md5, String type, String date, String ossHeaders, String resource);
}
