// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): there is no sign-in
// service here, so initSDK has nothing to set up and getPlatform knows only WeChat.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	/** A new platform for the name, or null for a platform this stand-in lacks. */
	public static Platform getPlatform(String name) {
		return Wechat.NAME.equals(name) ? new Wechat() : null;
	}
}
