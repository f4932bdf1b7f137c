// Stand-in for the Alibaba OSS Android SDK's choice of signing: ORIGIN_AKSK signs each request
// with the access key pair, through the token generator (TokenGenerator).
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK
}
