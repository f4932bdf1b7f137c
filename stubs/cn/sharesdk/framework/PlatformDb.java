// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform has signed in
// (all null until showUser has succeeded, and again after removeAccount).
package cn.sharesdk.framework;

public class PlatformDb {

	private final String userId, token, userName, userGender, userIcon;

	public PlatformDb(String userId, String token, String userName, String userGender, String userIcon) {
		this.userId = userId;
		this.token = token;
		this.userName = userName;
		this.userGender = userGender;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	/** "m" or "f". */
	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
