// Stand-in for the Alibaba OSS Android SDK's signing helper OSSToolKit: signs the given
// text with the secret (HMAC-SHA1, base64) and returns the Authorization value "OSS key:signature".
package com.alibaba.sdk.android.oss.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

	public static String generateToken(String accessKeyId, String accessKeySecret, String content) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(accessKeySecret.getBytes(utf8), "HmacSHA1"));
			byte[] signature = mac.doFinal(content.getBytes(utf8));
			return "OSS " + accessKeyId + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("HmacSHA1 unavailable", e);
		}
	}
}
