// Stand-in for the Alibaba OSS Android SDK's bucket access setting: OssUtils only asks for PRIVATE.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	PRIVATE
}
