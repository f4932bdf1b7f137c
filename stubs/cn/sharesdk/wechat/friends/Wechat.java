// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat). No WeChat client
// runs here: showUser fails until a test signs an account in with Wechat.signIn(userId, token,
// name, gender "m"/"f", icon URL); Wechat.signOut() takes it away again. The account is kept for
// the whole process, so a test that signs in signs out afterwards.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	private static volatile PlatformDb client;

	public static void signIn(String userId, String token, String name, String gender, String icon) {
		client = new PlatformDb(userId, token, name, gender, icon);
	}

	public static void signOut() {
		client = null;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected PlatformDb clientAccount() {
		return client;
	}
}
