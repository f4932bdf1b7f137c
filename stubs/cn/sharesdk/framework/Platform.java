// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a sign-in service. showUser asks the
// platform's client app for its signed-in account (see Wechat.signIn) and answers the listener at
// once, on the calling thread: onComplete(this, ACTION_USER_INFOR, user map) and getDb() holding
// the account, or onError when no client account is there.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb(null, null, null, null, null);

	public abstract String getName();

	/** The account of the platform's client app on this device, null when there is none. */
	protected abstract PlatformDb clientAccount();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Sign-in here never goes through a client's single sign-on, so there is nothing to switch. */
	public void SSOSetting(boolean disabled) {
	}

	public void removeAccount(boolean removeCookie) {
		db = new PlatformDb(null, null, null, null, null);
	}

	public PlatformDb getDb() {
		return db;
	}

	/** The signed-in user's info (account null: the signed-in user's own). */
	public void showUser(String account) {
		PlatformDb client = clientAccount();
		if (listener == null) {
			return;
		}
		if (client == null) {
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(getName() + " client is not available"));
			return;
		}
		db = client;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", client.getUserId());
		res.put("nickname", client.getUserName());
		res.put("sex", "m".equals(client.getUserGender()) ? 1 : "f".equals(client.getUserGender()) ? 2 : 0);
		res.put("headimgurl", client.getUserIcon());
		listener.onComplete(this, ACTION_USER_INFOR, res);
	}
}
